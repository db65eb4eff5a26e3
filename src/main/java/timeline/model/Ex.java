/*
 * Holds two long values, exFor and exGet, with getters and setters; the no-argument constructor
 * leaves both at 0.
 */
package timeline.model;

public class Ex {
	private long exFor;
	private long exGet;

	
	public long getExFor() {
		return exFor;
	}
	public void setExFor(long exFor) {
		this.exFor = exFor;
	}
	public long getExGet() {
		return exGet;
	}
	public void setExGet(long exGet) {
		this.exGet = exGet;
	}
	
	
	
	
	public Ex(long exFor, long exGet) {
		this.exFor = exFor;
		this.exGet = exGet;
	}
	public Ex() {} 
	
	

}
