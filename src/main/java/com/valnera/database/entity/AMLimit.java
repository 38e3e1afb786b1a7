package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable AM band limits of the server's data definition. No member is read by the app.
 */
public class AMLimit implements Serializable {
}
