package com.valnera.database.entity;

import java.io.Serializable;

/**
 * Serializable EQ mode: its number, its shown name and the hex text of the command that selects it.
 */
public class Model implements Serializable {

    private String number;
    private String name;
    private String command;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getCommand() {
        return command;
    }

}
