/*
 * Stand-in for the host platform's type container: creates an object of a class named in full.
 */
package kd.bos.dataentity;

public class TypesContainer {

    private TypesContainer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + className, e);
        }
    }
}
