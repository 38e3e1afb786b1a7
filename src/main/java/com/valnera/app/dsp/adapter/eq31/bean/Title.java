package com.valnera.app.dsp.adapter.eq31.bean;

/**
 * One mode tab of the 31-band EQ page: its number, shown name, hex command and whether it is
 * the selected mode.
 */
public class Title {
    private String number;
    private String name;
    private String cmd;
    private boolean select;

    public static Title getTitle(String number, String name, String cmd) {
        Title title = new Title();
        title.number = number;
        title.name = name;
        title.cmd = cmd;
        return title;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
