package com.valnera.database.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable EQ section: the mode models, the band names and the Q limits. Each stays null until
 * Gson fills it.
 */
public class Eq implements Serializable {

    private List<Model> model;
    private List<String> nameArray;
    private QLimit QLimit;

    public List<Model> getModel() {
        return model;
    }

    public List<String> getNameArray() {
        return nameArray;
    }

    public QLimit getQLimit() {
        return QLimit;
    }

}
