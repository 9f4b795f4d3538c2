/*
 * Serializable card record with public fields and no logic; the boxed ids and point counts can be
 * null, while lat and lng default to zero.
 */
package com.lorbevik.client.data.model;

import java.io.Serializable;

public class Card implements Serializable {

    public Long cardId;
    public Long stampCardId;
    public String title;
    public String color;
    public String telephone;
    public String address;
    public String deadline;
    public String footer;
    public double lat;
    public double lng;
    public Integer pointsMax;
    public Integer pointsValue;
    public String image;
}
