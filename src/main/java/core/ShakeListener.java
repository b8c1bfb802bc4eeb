/*
 * Callbacks for a detected shake with its force, and for raw three-axis readings.
 */
package core;

public interface ShakeListener {
    void onShake(float force);

    void onMotion(float x, float y, float z);
}
