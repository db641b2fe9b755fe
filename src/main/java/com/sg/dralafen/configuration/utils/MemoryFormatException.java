package com.sg.dralafen.configuration.utils;

/**
 * A {@link MemoryFormatException} notify that the input does NOT match predefined regex.
 */
public class MemoryFormatException extends Exception {
  /**
   * Thrown by XmxUtils when a memory value does not match its pattern.
   */
  public MemoryFormatException(final String message) {
    super(message);
  }
}
