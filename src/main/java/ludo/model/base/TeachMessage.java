/*
 * Wraps one message string in a public field.
 */
package ludo.model.base;

public class TeachMessage
{
public String message;

public TeachMessage(String msg) {message=msg;}
}
