/*
 * Wraps a single object name string.
 */
package ludo.model.base;

public class ShowObject
{
public String object;

public ShowObject(String c) {object=c;}
}
