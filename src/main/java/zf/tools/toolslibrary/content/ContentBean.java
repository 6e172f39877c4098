/*
 * Holds a contact's name and phone number, both defaulting to empty strings.
 */
package zf.tools.toolslibrary.content;

public class ContentBean {
	public String	name	= "";
	public String	phone	= "";
}
