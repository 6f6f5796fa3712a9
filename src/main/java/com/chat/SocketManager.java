/*
 * Declares a class with no members or behavior.
 */
package com.chat;

public class SocketManager {
}
