package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;

/** Utilities to work with resources and custom resource attributes */
public class ResourceUtils
{
  private static final String TAG = ResourceUtils.class.getName();

  /**
   * Gets a {@link String} from a given abstract resource value.
   * <p>
   * If the given abstract resource value is an {@link Integer}, it is treated as a
   * string resource id and the resource string is returned.
   * Otherwise, {@link Object#toString()} is called on the given abstract resource
   * value and returned.
   *
   * @param context The context for resource lookup, required
   * @param abstractValue The abstract value, may be null
   * @return The string, or null if the abstract value is null
   */
  public static String getStringFromAbstractValue(Context context, Object abstractValue)
  {
    if(abstractValue == null)
    {
      return null;
    }
    // Any Integer counts as a string resource id, so a number meant as literal text throws instead
    // of being printed.
    if(abstractValue instanceof Integer)
    {
      return context.getResources().getString( (Integer) abstractValue);
    }
    return abstractValue.toString();
  }

  /**
   * Gets a abstract resource value.
   * <p>
   * Corresponds to obtaining an individual resource item of a resources section of
   * an android application.
   *
   * @param r The context resources
   * @param name The resource identifier, may not be null
   * @param packageName The name of the package the resource belongs to, may not be null
   * @return The string, boolean, integer or string array value of the resource, or null if not found
   */
  public static Object getAbstractResourceValue(Resources r, String name, String packageName)
  {
    // Each lookup assigns this id, and a result of 0 means the name does not exist for that type.
    int resourceRefId = 0;
    // Look up the name as string, bool, integer and array resource in this order
    if( (resourceRefId = r.getIdentifier(name, "string", packageName)) != 0)
    {
      return r.getString(resourceRefId);
    }
    if( (resourceRefId = r.getIdentifier(name, "bool", packageName)) != 0)
    {
      return r.getBoolean(resourceRefId);
    }
    if( (resourceRefId = r.getIdentifier(name, "integer", packageName)) != 0)
    {
      return r.getInteger(resourceRefId);
    }
    if( (resourceRefId = r.getIdentifier(name, "array", packageName)) != 0)
    {
      // An "array" resource may hold integers or references instead of strings; a failed read is
      // logged and the method falls through to null rather than throwing.
      try
      {
        return r.getStringArray(resourceRefId);
      }
      catch(Exception e)
      {
        // Failed, string array expected
        Log.e(TAG, "Invalid array type for " + name, e);
      }
    }

    return null;
  }

  /**
   * Returns the resource id of each element of a typed array resource; elements without a resource
   * reference come back as 0.
   */
  public static int[] getArrayMembers(Resources resource, int id) {
    TypedArray ta = resource.obtainTypedArray(id);
    try {
      int n = ta.length();
      int array[] = new int[n];
      for (int i = 0; i < n; ++i) {
        array[i] = ta.getResourceId(i, 0);
      }
      return array;
    } finally {
      ta.recycle();
    }
  }

  /**
   * Gets a string array from resources by its name and the name of the package it belongs to.
   *
   * @param r The resources, may not be null
   * @param name The name of the resource, may not be null
   * @param packageName The name of the package the resource belongs to, may not be null
   * @return The String array or null if not found
   */
  public static String[] getStringArray(Resources r, String name, String packageName)
  {
    int resR;
    // An id of 0 means no array resource with this name exists in the given package.
    if( (resR = r.getIdentifier(name, "array", packageName)) != 0)
    {
      return r.getStringArray(resR);
    }
    return null;
  }

  /**
   * Attempts to obtain a text from a given object that represents a text, which is
   * either a int resource id, or a {@link CharSequence}.
   *
   * @param context The context used for resource id to string lookup
   * @param textIntOrString A resource id of a string or a textual {@link CharSequence}
   * @return The resolved text, null if not able to resolve or no input given
   */
  public static CharSequence getText(Context context, Object textIntOrString)
  {
    CharSequence resultString;
    if(textIntOrString instanceof Integer)
    {
      resultString = context.getText((Integer) textIntOrString);
    }
    else if(textIntOrString instanceof CharSequence)
    {
      resultString = (CharSequence) textIntOrString;
    }
    else
    {
      resultString = null;
      // Null input is a normal "no text" case and is not logged; only values of an unsupported
      // type are.
      if(textIntOrString != null)
      {
        Log.e(TAG, "Invalid resource key or value type: " + textIntOrString.getClass());
      }
    }
    return resultString;
  }

  /**
   * Gets the text associated with a key from a bundle. A missing key or invalid value will
   * return a default text value instead.
   *
   * @param context The context to pass
   * @param values The value bundle, may not be null
   * @param key The key that identifies an item in the bundle
   * @param defaultText The text to use if the value could not be obtained for the key
   * @return The text
   */
  public static CharSequence getText(Context context, Bundle values, String key, CharSequence defaultText)
  {
    CharSequence resultString = getText(context, values.get(key));
    // The default goes through the same resolution as bundle values, so a null default also yields
    // null.
    return resultString != null ? resultString : getText(context, defaultText);
  }

  /**
   * Gets the text associated with a key from a bundle. A missing key or invalid value will
   * return a default text resource id instead.
   *
   * @param context The context to pass
   * @param values The value bundle, may not be null
   * @param key The key that identifies an item in the bundle
   * @param defaultTextId A resource id to use if the value could not be obtained for the key
   * @return The resource text or null if not available
   */
  public static CharSequence getText(Context context, Bundle values, String key, int defaultTextId)
  {
    CharSequence resultString = getText(context, values.get(key));
    // Boxing the id routes it through the Integer branch, which resolves it as a text resource.
    return resultString != null ? resultString : getText(context, Integer.valueOf(defaultTextId));
  }
}
