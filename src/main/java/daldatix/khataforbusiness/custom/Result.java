package daldatix.khataforbusiness.custom;

/**
 * The answer envelope of a Retrofit call; "data" is not read.
 */
public class Result {
    public String statusCode;
    public String message;
}
