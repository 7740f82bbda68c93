/*
 * Two container kinds, each printing as its capitalised display label through toString.
 */
package models;

public enum CansOrBottlesEnum {
	CANS("Cans"), BOTTLES("Bottles");
	
	private String cansOrBottles;

	
	private CansOrBottlesEnum(String cansOrBottles) {
		this.cansOrBottles = cansOrBottles;
	}

	@Override
	public String toString() {
		return cansOrBottles;
	}
}
