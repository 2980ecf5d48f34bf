/*
 * Declares an empty class with no fields or methods.
 */
package daldatix.khataforbusiness.services;

public class ConService {
}
