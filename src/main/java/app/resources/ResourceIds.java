package app.resources;

/** Holds a resource id used at runtime. */
public final class ResourceIds {
  public static final int resourceId = 2130968595;
}
