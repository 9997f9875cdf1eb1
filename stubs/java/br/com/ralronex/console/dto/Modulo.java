/*
 * Stand-in for the console's Modulo enum, another product of the same maker that can't be had
 * here. The library calls only name(); the constants are placeholders.
 */
package br.com.ralronex.console.dto;

public enum Modulo {
    ABC,
    XYZ
}
