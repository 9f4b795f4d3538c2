/*
 * Serializable record of a promotion, linked to a card through cardId and placed by lat and lng.
 */
package com.lorbevik.client.data.model;

import java.io.Serializable;

public class Promo implements Serializable {

    public Long cardId;
    public String image;
    public String title;
    public String address;
    public String color;
    public String date;
    public double lat;
    public double lng;
}
