/*
 * Log severities ordered from least to most severe; level comparisons rely on this declaration
 * order.
 */
package com.brareno.core;

public enum LogLevel {
	VERBOSE,
	DEBUG,
	WARN,
	ERROR
}
