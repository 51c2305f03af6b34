/*
 * Checked exception for data that fails validation, with or without a message.
 */
package com.pririra.data;

public class InvalidDataException extends Exception 
{
    private static final long serialVersionUID = 1L;

    public InvalidDataException() 
    {
	}

    public InvalidDataException(String message) 
    {
		super(message);
	}

}
