package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable FM band limits of the server's data definition. No member is read by the app.
 */
public class FMLimit implements Serializable {
}
