/*
 * Holds six integer sub-scores and sums them. Five of the scores accept 1 to 4 and friction
 * accepts 1 to 3. Each field starts at its maximum, so a new instance sums to 4×5+3 = 23, and the
 * sum always lies between 6 and 23.
 */
package de.alnevia.mobilecaredemo;

public class BradenScale {

	private int sensoryPerception = 4;
	private int moisture = 4;
	private int activity = 4;
	private int mobility = 4;
	private int nutrition = 4;
	private int friction = 3;
	
	public void setSensoryPerception(int sp) {
		// Each setter throws IndexOutOfBoundsException for an out-of-range value and leaves the
		// field unchanged.
		if( (sp<1) || (sp>4) ) throw new IndexOutOfBoundsException();
		else sensoryPerception=sp;
	}
	
	public int getSensoryPerception() {
		return sensoryPerception;
	}
	
	public void setMoisture(int sp) {
		if( (sp<1) || (sp>4) ) throw new IndexOutOfBoundsException();
		else moisture=sp;
	}
	
	public int getMoisture() {
		return moisture;
	}
	
	public void setActivity(int sp) {
		if( (sp<1) || (sp>4) ) throw new IndexOutOfBoundsException();
		else activity=sp;
	}
	
	public int getActivity() {
		return activity;
	}
	
	public void setMobility(int sp) {
		if( (sp<1) || (sp>4) ) throw new IndexOutOfBoundsException();
		else mobility = sp;
	}
	
	public int getMobility() {
		return mobility;
	}

	public void setNutrition(int sp) {
		if( (sp<1) || (sp>4) ) throw new IndexOutOfBoundsException();
		else nutrition=sp;
	}
	
	public int getNutrition() {
		return nutrition;
	}
	
	public void setFriction(int sp) {
		// Friction's upper bound is 3, one lower than the other scores.
		if( (sp<1) || (sp>3) ) throw new IndexOutOfBoundsException();
		else friction=sp;
	}
	
	public int getFriction() {
		return friction;
	}
	
	public int getSum() {
		return sensoryPerception+
				moisture+
				activity+
				mobility+
				nutrition+
				friction;
	}
	
}
