package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable channel gain limits of the server's data definition. No member is read by the app.
 */
public class GainLimit implements Serializable {
}
