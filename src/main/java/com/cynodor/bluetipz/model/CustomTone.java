package com.cynodor.bluetipz.model;

import java.io.Serializable;

/**
 * A notification tone the user recorded, stored in the tones table by name and file path.
 */
public class CustomTone implements Serializable {

    private static final long serialVersionUID = 4127750933860215726L;

    int id;

    String name;
    String filename;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
