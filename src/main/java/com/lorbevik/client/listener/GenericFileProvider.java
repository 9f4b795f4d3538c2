package com.lorbevik.client.listener;

import a.h.e.b_2;

/**
 * This is an empty subclass, and all behaviour comes from b_2.
 */
public class GenericFileProvider extends b_2 {
}
