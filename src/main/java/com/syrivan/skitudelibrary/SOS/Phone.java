package com.syrivan.skitudelibrary.SOS;

/**
 * A phone number of the SOS screen. The title may be the name of a string resource; isSos marks
 * an emergency number.
 */
public class Phone {

    private String title;
    private String number;
    private boolean isSos;

    /**
     * Stored as given. The number is not checked or reformatted here.
     */
    public Phone(String title, String number, boolean isSos) {
        this.title = title;
        this.number = number;
        this.isSos = isSos;
    }

    public String getTitle() {
        return title;
    }

    public String getNumber() {
        return number;
    }

    public boolean getIsSos() {
        return isSos;
    }
}
