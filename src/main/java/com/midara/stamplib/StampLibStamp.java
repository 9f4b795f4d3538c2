/*
 * Serializable holder for a single serial string, carried by StampResult's stamp field.
 */
package com.midara.stamplib;

import java.io.Serializable;

public class StampLibStamp implements Serializable {
    public String serial;
}
