/*
 * One shared instance behind a private constructor; toString gives the fixed name kotlin.Unit.
 */
package kotlin.support;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
