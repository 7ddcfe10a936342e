package runtime;

/** Marks the constructor that takes a mask of defaulted arguments. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
