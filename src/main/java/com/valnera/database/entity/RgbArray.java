package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable entry of the RGB colour list of the server's data definition. No member is read by the app.
 */
public class RgbArray implements Serializable {
}
