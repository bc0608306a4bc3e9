/*
 * Declares a class with no fields or methods.
 */
package com.fenvafen.musicafolk.Pojo;

public class Artist {
}
