/*
 * Empty package-private abstract class with no members; unused warnings are suppressed.
 */
package com.solrelin.qingke.testsocket;

@SuppressWarnings("unused")
abstract class Doxygen {
}
