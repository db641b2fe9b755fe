/*
 * Converts a JVM max-heap value such as 2g, 512m or 2048k into a whole number of megabytes, and
 * checks its format. Both paths compile the same case-insensitive pattern and require the whole
 * string to be digits followed by one unit letter. extractMemoryAmountInMega trims surrounding
 * blanks first and checkXmxFormat does not, so " 2g " passes the first and fails the second.
 * ensureXmxIsExpressedInMega appends m to the converted number.
 */
package com.sg.dralafen.configuration.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A utils class to help with the -Xmx option.
 */
public final class XmxUtils {

  private static final int NB_OF_BYTES_IN_1KB = 1024;

  private static final String GIGA_UNIT = "g";
  private static final String KILO_UNIT = "k";
  private static final String MEGA_UNIT = "m";

  private static final String REGEX_GROUP_AMOUNT = "amount";
  private static final String REGEX_GROUP_UNIT = "unit";

  /**
   * <pre>(?i)       -> insensitive case
   *(?<amount>\\d+) -> the number
   *(?<unit>[gmk])$    -> the unit of interest</pre>
   */
  private static final String REGEX_FOR_XMX_OPTION = "(?i)(?<" + REGEX_GROUP_AMOUNT + ">\\d+)(?<" + REGEX_GROUP_UNIT + ">[gmk])$";
  public static final String EXCEPTION_MESSAGE_INVALID_FORMAT = "Xmx parameter don't match regex " + REGEX_FOR_XMX_OPTION;

  private XmxUtils() {
    // Nobody can instantiate
  }


  public static int extractMemoryAmountInMega(final String xmx) throws MemoryFormatException {

    String xmxWithoutSpace = xmx.trim();

    final Matcher matcherOnXmx = applyRegexOnXmxParameter(xmxWithoutSpace);
    if (!matcherOnXmx.matches()) {
      throw new MemoryFormatException(EXCEPTION_MESSAGE_INVALID_FORMAT);
    }

    return calculateMemoryAmount(matcherOnXmx);
  }

  private static int calculateMemoryAmount(final Matcher matcherOnXmx) {
    // Integer.valueOf throws NumberFormatException, not MemoryFormatException, when the digits
    // exceed the int range.
    final int memoryAmount = Integer.valueOf(matcherOnXmx.group(REGEX_GROUP_AMOUNT));
    switch (matcherOnXmx.group(REGEX_GROUP_UNIT).toLowerCase()) {
      case GIGA_UNIT:
        // Example: 2g gives 2 * 1024 = 2048.
        return memoryAmount * NB_OF_BYTES_IN_1KB;
      case KILO_UNIT:
        // Integer division rounds down: 2048k gives 2, and anything under 1024k gives 0.
        return memoryAmount / NB_OF_BYTES_IN_1KB;
      // Only m can reach here, since the pattern admits g, m or k and the unit is lowercased
      // first.
      default: // case MEGA_UNIT:
        return memoryAmount;
    }
  }

  public static void checkXmxFormat(final String xmxWithoutSpace) throws MemoryFormatException {
    final Matcher matcherOnXmx = applyRegexOnXmxParameter(xmxWithoutSpace);

    if (!matcherOnXmx.matches()) {
      throw new MemoryFormatException(EXCEPTION_MESSAGE_INVALID_FORMAT);
    }
  }

  private static Matcher applyRegexOnXmxParameter(String xmxWithoutSpace) {
    final Pattern pattern = Pattern.compile(REGEX_FOR_XMX_OPTION);
    return pattern.matcher(xmxWithoutSpace);
  }

  /**
   * @param xmx the Xmx parameter we want to express in Mo.
   * @return the Xmx parameter expressed in Mo (225g -> 230400m)
   */
  public static String ensureXmxIsExpressedInMega(final String xmx) throws MemoryFormatException {

    final int memoryInMega = extractMemoryAmountInMega(xmx);
    return memoryInMega + MEGA_UNIT;
  }


}
