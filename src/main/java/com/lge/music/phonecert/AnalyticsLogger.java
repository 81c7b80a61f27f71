package com.lge.music.phonecert;

/**
 * Type of PhonecertManager's analytics log holder. Analytics logging of phonecert sessions is off
 * (PhonecertManager.ANALYTICS_DATA_LOG_ENABLE is false), so no instance is ever made.
 */
public class AnalyticsLogger {
}
