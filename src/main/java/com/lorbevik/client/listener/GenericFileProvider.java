package com.lorbevik.client.listener;

import androidx.core.content.FileProvider;

/**
 * This is an empty subclass, and all behaviour comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
