/*
 * Holds an object name and an on/off flag, visible only within the package.
 */
package ludo.model.base;

public class ShowLight
{
String obj;
boolean isOn;

public ShowLight(String s, boolean on) {obj=s; isOn=on;}
}
