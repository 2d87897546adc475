package com.oracle.tools.ide.projectless.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.Exceptions;

/**
 * General purpose helper methods
 */
public final class Utils {
  
  /**
   * Key-value separator for maps
   * 
   * @see #stringToMap(java.lang.String, java.lang.String, java.lang.String)
   * @see #mapToString(java.util.Map, java.lang.String, java.lang.String) 
   */
  public static final String MAP_KEY_VALUE_SEPARATOR = "=";
  
  /**
   * Values separator
   * 
   * @see #stringToList(java.lang.String, java.lang.String) 
   * @see #listToString(java.util.List, java.lang.String) 
   * @see #arrayToString(java.lang.String[], java.lang.String) 
   */
  public static final String VALUES_SEPARATOR = ":";
  
  private Utils() {
    
  }

  /**
   * Split input text to the list of strings using default separator ({@value #VALUES_SEPARATOR})
   * 
   * @param text Text to split
   * @return List of strings
   */
  public static List<String> stringToList(String text) {
    return stringToList(text, VALUES_SEPARATOR);
  }
  
  /**
   * Split inputted text to the list of strings using specified separator
   * 
   * @param text Text to split
   * @param valuesSeparator Separator of the values
   * @return List of strings
   */
  public static List<String> stringToList(String text, String valuesSeparator) {
    // The separator is a regular expression for String.split, and trailing empty strings are
    // dropped. The returned list has a fixed size and does not support add or remove.
    return Arrays.asList(text.split(valuesSeparator));
  }
  
  /**
   * Merge list to the single string using default separator ({@value #VALUES_SEPARATOR})
   * 
   * @param list List for merging
   * @return Merged String
   */
  public static String listToString(List<String> list) {
    return listToString(list, VALUES_SEPARATOR);
  }
  
  /**
   * Merge list to the single string using specified separator
   * 
   * @param list List for merging
   * @param valuesSeparator Separator of the values
   * @return Merged String
   */
  public static String listToString(List<String> list, String valuesSeparator) {
    // Each item is followed by the separator, and the trailing one is cut afterwards; for
    // ["a","b"] and ":" this gives "a:b".
    StringBuilder result  = new StringBuilder();
    for (String item : list) {
      result.append(item);
      result.append(valuesSeparator);
    }
    // An empty list leaves the builder empty, so there is nothing to cut. A list holding only
    // empty strings still gets its last separator removed.
    if (result.length() > 0) {
      result.setLength(result.length() - valuesSeparator.length());
    }
    return result.toString();
  }
  
  /**
   * Merge array to the single string using specified separator
   * 
   * @param array Array to merge
   * @param valuesSeparator Separator of the values
   * @return Merged String
   */
  public static String arrayToString(String[] array, String valuesSeparator) {
    return listToString(Arrays.asList(array), valuesSeparator);
  }
  
  /**
   * Merge array to the single string using default separator ({@value #VALUES_SEPARATOR})
   * 
   * @param array Array to merge
   * @return Merged String
   */
  public static String arrayToString(String[] array) {
    return listToString(Arrays.asList(array));
  }
  
  /**
   * Split input text to the map of from the key-value pairs, using default separator
   * ({@value #VALUES_SEPARATOR}) and key-value separator ({@value #MAP_KEY_VALUE_SEPARATOR})
   * 
   * @param text Text to split
   * @return Map of pairs key-value
   */
  public static Map<String, String> stringToMap(String text) {
    return stringToMap(text, VALUES_SEPARATOR, MAP_KEY_VALUE_SEPARATOR);
  }
  
  /**
   * Split input text to the map of from the key-value pairs, using specified separator
   * and key-value separator
   * 
   * @param text Text to split
   * @param valuesSeparator Separator of the values
   * @param keyValueSeparator Separator of the key-value pairs
   * @return Map of pairs key-value
   */
  public static Map<String, String> stringToMap(String text,
          String valuesSeparator, String keyValueSeparator) {
    Map<String, String> result = new HashMap<String, String>();
    // Both separators are regular expressions. A pair is split on every key-value separator, so
    // "k=v=w" yields three fields and is skipped.
    String[] pairs = text.split(valuesSeparator);
    for (String pair : pairs) {
      String[] fields = pair.split(keyValueSeparator);
      // Pairs with a missing or empty key or value are silently ignored, so "a=1:b" gives only
      // {a=1}. Later duplicate keys overwrite earlier ones.
      if (fields.length == 2) {
        result.put(fields[0], fields[1]);
      }
    }
    return result;
  }
  
  /**
   * Merge map of key-value pairs to the single string using default separator
   * ({@value #VALUES_SEPARATOR}) and key-value separator ({@value #MAP_KEY_VALUE_SEPARATOR})
   * 
   * @param map Map of key-value pairs
   * @return Merged String
   */
  public static String mapToString(Map<String, String> map) {
    return mapToString(map, VALUES_SEPARATOR, MAP_KEY_VALUE_SEPARATOR);
  }
  
  /**
   * Merge map of key-value pairs to the single string using specified separator
   * and key-value separator
   * 
   * @param map Map of key-value pairs
   * @param valuesSeparator Separator of the values
   * @param keyValueSeparator Separator of the key-value pairs
   * @return Merged String
   */
  public static String mapToString(Map<String, String> map,
          String valuesSeparator, String keyValueSeparator) {
    // Keys and values are not escaped; a value containing either separator will not round-trip
    // through stringToMap.
    StringBuilder result = new StringBuilder();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      result.append(entry.getKey());
      result.append(keyValueSeparator);
      result.append(entry.getValue());
      result.append(valuesSeparator);
    }
    if (result.length() > 0) {
      result.setLength(result.length() - valuesSeparator.length());
    }
    return result.toString();
  }
  
  public interface StringToObjectConverter<T> {
    public T convert(String value);
  }
  
  public interface ObjectToStringConverter<T> {
    public String convert(T object);
  }
  
  /**
   * Returns an Object[] rather than T[] because the element type is not known at runtime.
   */
  public static <T> Object[] loadFromFile(URI file, StringToObjectConverter<T> converter) {
    ArrayList<T> result = new ArrayList<T>();
    loadFromFile(file, converter, result);
    return result.toArray(new Object[0]);
  }
  
  /**
   * Appends to the given collection without clearing it. A missing file or a read error is only
   * logged, leaving whatever lines were read before it.
   */
  public static <T> void loadFromFile(URI file, StringToObjectConverter<T> converter, Collection<T> objects) {
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(file.getPath()));
      String line;
      // Each line becomes one object, and line terminators are stripped by readLine.
      while ((line = br.readLine()) != null) {
        objects.add(converter.convert(line));
      }
    } catch (FileNotFoundException ex) {
      Exceptions.printStackTrace(ex);
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    } finally {
      if (br != null) { 
        try { 
          br.close(); 
        } catch (IOException ex) { 
          Exceptions.printStackTrace(ex); 
        } 
      } 
    }    
  }
  
  public static <T> void saveToFile(URI file, ObjectToStringConverter<T> converter, Collection<T> objects) {
    BufferedWriter bw = null;
    try {
      // Opens with append set to false, so any existing content is replaced.
      bw = new BufferedWriter(new FileWriter(file.getPath(), false));
      for (T obj : objects) {
        // A null converter falls back to toString, so a null element then throws a
        // NullPointerException.
        bw.write(converter != null ? converter.convert(obj) : obj.toString());
        bw.write('\n');
      }
    } catch (IOException ex) {
      Exceptions.printStackTrace(ex);
    } finally {
      if (bw != null) { 
        try { 
          bw.close(); 
        } catch (IOException ex) { 
          Exceptions.printStackTrace(ex); 
        } 
      } 
    }
  }
  
  public static <T> void saveToFile(URI file, ObjectToStringConverter<T> converter, T... objects) {
    saveToFile(file, converter, Arrays.asList(objects));
  }
}
