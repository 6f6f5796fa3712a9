package com.solrelin.qingke.bean;

/**
 * One article of an official account's message; the code only names the type.
 */
public class AccounsContent {
}
