/*
 * Mutable holder of a name and a value, set together by set.
 */
package unnamed;

public class StringPair {
	public String name;
	public String value;
	
	public void set(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
