/*
 * Computes daily sun-event times for a configured latitude, longitude and hour offset, fills a
 * PrayerTimesData with them and a qibla direction, and converts a civil date to a lunar month date
 * by searching back through new moons. Year-dependent sun terms are set only by computeSunTerms,
 * which refresh calls when the year changes, so refresh must have run for the current year before
 * computeTimes, getFajrDelta or getSunriseDelta read them. computeTimes sets dayOfYear and,
 * through computeSolarTime, noonZenith, and both are then read by the per-angle solver and the asr
 * step. Location and offset are parsed from text and kept as instance state.
 */
package com.evlalio.alsalah;

import java.util.Calendar;
import java.util.Date;

public final class HijriCalendar extends PrayerCalendar {
   /**
    * Returned by parseLatitude for empty text, and also used as the reference latitude in
    * computeQibla.
    */
   private final long defaultLatitude  = net.nordavex.math.a.a("0.37367409");
   /**
    * Returned by parseLongitude for empty text, and also used as the reference longitude in
    * computeQibla.
    */
   private final long defaultLongitude = net.nordavex.math.a.a("0.69481396");
   private final static long radToDeg        = net.nordavex.math.a.a("57.295779513");  // 57° 17' 44.806" ; 57 + 17/60 + 44.806/3600
   private final static long hoursPerRadian  = net.nordavex.math.a.a("3.819718634");  // 3.81971863420549  ;  12/pi
   private final static long degToRad        = net.nordavex.math.a.a("0.017453293");  // 0.0174532925199433  ;  pi()/180
   private final static long halfMinute      = net.nordavex.math.a.a("0.008333334");  // 1/(60 * 2)
   private final static long oneMinute       = net.nordavex.math.a.a("0.016666667");  // 1/60
   private final static long dhuhrMargin     = net.nordavex.math.a.a("0.058333334");  // 3.5/60
   private final static long half            = net.nordavex.math.a.a("0.5");
   private final static long one             = net.nordavex.math.a.a(1L);
   private final static long two             = net.nordavex.math.a.a(2L);
   private final static long four            = net.nordavex.math.a.a(4L);
   private final static long twelve          = net.nordavex.math.a.a(12L);
   private final static long hoursPerDay     = net.nordavex.math.a.a(24L);
   private final static long minutesPerHour  = net.nordavex.math.a.a(60L);
   private final static long degreesPerCircle = net.nordavex.math.a.a(360L);
   private final static long secondsPerHour  = net.nordavex.math.a.a(3600L);

   /**
    * Both coordinates start at the defaults, so times can be computed before any setter runs.
    */
   private long longitude      = defaultLongitude;
   private long latitude       = defaultLatitude;
   /**
    * Year the sun terms were last computed for; starting at 0 makes the first refresh compute them
    * for any nonzero year.
    */
   private int cachedYear      = 0;
   /**
    * Day number within the year, 1 for the first day of January; written by computeTimes and read
    * by computeSolarTime and computeAngleTime.
    */
   private int dayOfYear       = 0;

   /**
    * Hour offset added to every time from computeSolarTime and computeTimeAtAngle; parseTimeZone
    * replaces it.
    */
   private long correction;
   {
      correction = net.nordavex.math.a.a(3L);
   }

   /**
    * Written by computeSolarTime from latitude and its psi term, then read by computeTimes to
    * build the asr angle.
    */
   private long noonZenith;
   private long sinObliquity;
   /**
    * This field and those below it are written together only by computeSunTerms and read by both
    * sun solvers, so they hold zeros until refresh has run once.
    */
   private long cosObliquity;
   private long perigeeLongitude;
   private long anomalyRate;
   private long raRate;
   private long meanAnomaly;
   private long eotBase;
   private long eccentricityTerm1;
   private long eccentricityTerm2;

   /**
    * Compared in getNewMoonJd with the scaled part of a day past the half-day mark.
    */
   private static final long thresholdValue = net.nordavex.math.a.e(327155712L, 226492416L);

   // Geographic location settings
   public final void setLongitude( String longitudeS ) { longitude = parseLongitude( longitudeS ); };
   /**
    * Text goes through parseLatitude; empty text restores defaultLatitude rather than failing.
    */
   public final void setLatitude( String latitudeS )   { latitude = parseLatitude( latitudeS );   };

   /**
    * The sun terms depend only on the year, so they are recomputed only when the year changes.
    */
   protected final void refresh() {
      super.refresh();
      if (cachedYear != getYear()) {
         cachedYear = getYear();
         computeSunTerms();
      }
      else
         cachedYear = getYear(); 
   }

   /**
    * Rejects empty text and values outside -12 to 12 hours; it has no try block, so any exception
    * from parsing reaches the caller, whereas isValidOffset applies the same bounds and catches
    * exceptions.
    */
   public final boolean parseTimeZone(String s) {
      if (s.length() == 0)
         return false;
      correction = net.nordavex.math.a.a(s);
      if (correction < -twelve || correction > twelve)
         return false;
      return true;
   }

   /**
    * Accepts an N or S hemisphere letter either before the number or after it, and S negates the
    * value before conversion to radians, so "S41 30" and "41 30S" give the same result.
    */
   private long parseLatitude( String s ) {
      int i = 0, l = s.length();
      char hem = ' ';
      if (l == 0)
         return defaultLatitude;
      if (s.charAt(i) == 'N' || s.charAt(i) == 'S') {
         hem = s.charAt(i++);
         // Repeated leading letters are skipped, so "NN41" reads like "N41".
         while (i < l && (s.charAt(i) == 'N' || s.charAt(i) == 'S'))
            i++;
      }
      int b = i;
      // The number runs up to the first hemisphere letter after it; anything past that letter is
      // ignored.
      while (i < l && s.charAt(i) != 'N' && s.charAt(i) != 'S')
         i++;
      // A trailing letter only sets the hemisphere when none led the string, so in "N41S" the N
      // wins.
      if (hem == ' ' && i < l)
         hem = s.charAt(i);
      s = s.substring(b,i);
      s = s.trim();
      // Only the first and last spaces matter: degrees are the text before the first space and
      // minutes the text after the last, so "41 x 30" reads as 41 and 30.
      i = s.indexOf(' ');
      // "deg min" input is rewritten as deg.fraction. A single-digit minute field is padded with a
      // leading 0 first, so "41 2" is 41 degrees 2 minutes.
      if (i > 0) {
         b = s.lastIndexOf(' ');
         String t = s.substring(b+1);
         if (t.length() == 1)
            t = '0' + t;
         // The minute field is combined with the 1.66667 factor and taken through toInt, giving
         // the digits written after the decimal point.
         int hundredths = toInt(net.nordavex.math.a.b(net.nordavex.math.a.a(t),net.nordavex.math.a.a("1.66667")));
         // A value under 10 gets a leading 0, so 5 becomes ".05" and not ".5", which would read as
         // a larger fraction.
         s = s.substring(0,i) + (hundredths < 10 ? ".0" : ".") + hundredths;
      }
      // Negation happens before degreesToRadians, so southern latitudes come out negative in
      // radians.
      long latLong = (hem == 'S') ? -net.nordavex.math.a.a(s) : net.nordavex.math.a.a(s);
      return degreesToRadians(latLong);
   }

   /**
    * Same steps as parseLatitude with E and W in place of N and S; W negates, so western
    * longitudes are negative.
    */
   private long parseLongitude( String s ) {
      int i = 0, l = s.length();
      char hem = ' ';
      if (l == 0)
         return defaultLongitude;
      if (s.charAt(i) == 'E' || s.charAt(i) == 'W') {
         hem = s.charAt(i++);
         while (i < l && (s.charAt(i) == 'E' || s.charAt(i) == 'W'))
            i++;
      }
      int b = i;
      while (i < l && s.charAt(i) != 'E' && s.charAt(i) != 'W')
         i++;
      if (hem == ' ' && i < l)
         hem = s.charAt(i);
      s = s.substring(b,i);
      s = s.trim();
      i = s.indexOf(' ');
      if (i > 0) {
         b = s.lastIndexOf(' ');
         String t = s.substring(b+1);
         if (t.length() == 1)
            t = '0' + t;
         int hundredths = toInt(net.nordavex.math.a.b(net.nordavex.math.a.a(t),net.nordavex.math.a.a("1.66667")));
         s = s.substring(0,i) + (hundredths < 10 ? ".0" : ".") + hundredths;
      }
      long latLong = (hem == 'W') ? -net.nordavex.math.a.a(s) : net.nordavex.math.a.a(s);
      return degreesToRadians(latLong);
   }

   /**
    * Validity means only that parsing does not throw: the parsed value is discarded, no range is
    * checked, and empty text counts as valid because it yields the default.
    */
   public final boolean isValidLatitude( String prop ) { 
      try { parseLatitude( prop ); }
      catch (Exception e) { return false; }
      return true;
   }


   /**
    * Same rule as isValidLatitude, applied through parseLongitude.
    */
   public final boolean isValidLongitude( String prop ) { 
      try { parseLongitude( prop ); }
      catch (Exception e) { return false; }
      return true;
   }

   /**
    * Unlike the coordinate checks, empty text is rejected and the value must lie within -twelve to
    * twelve inclusive, the bounds parseTimeZone also applies.
    */
   public final boolean isValidOffset( String prop ) { 
      try {
         if (prop.length() == 0)
            return false;
         long correct = net.nordavex.math.a.a(prop);
         if (correct < -twelve || correct > twelve)
            return false;
      }
      catch (Exception e) { return false; }
      return true;
   }

   ////////////////////////////////////////////////////////////////////////////////
   private static long addWrapped (long time, long add)
   {
      long res;
      // Callers pass degreesPerCircle or hoursPerDay as add, to bring a sum of angle or hour terms
      // back within one turn or one day.
      long deltaTime = net.nordavex.math.a.c (time, add);

      if (deltaTime < 0)
      {
         // For a negative deltaTime the magnitude is clamped and the sign restored afterwards, so
         // both signs take their whole part the same way before it is combined with add and time.
         res = net.nordavex.math.a.b (-clampHours (net.nordavex.math.a.b (deltaTime)), add);
         res = net.nordavex.math.a.e (time, res);
         return res;

      }

      res = net.nordavex.math.a.b (clampHours (deltaTime), add);
      res = net.nordavex.math.a.e(time, res);
      return res;
   }

   private static long clampHours (long hours)
   {
      long intHours;
      // Returns whichever is smaller of hours and its toInt whole part converted back.
      intHours = net.nordavex.math.a.a(toInt(hours));
      return ((intHours < hours) ? intHours : hours);
   }

   private static long signum (long val)
   {
      long res;

      // Returns plain ints 0, 1 or -1; signedRatio uses it as a multiplier to give its result the
      // sign of x.
      if (val == 0)
         res=0;
      else if (val>0)
         res=1;
      else
         res=-1;

      return res;
   }

   /**
    * Both arguments are 0 is the only input that throws. A zero y with a nonzero x gives a value
    * of plus or minus half of net.nordavex.math.a.a_4, matching the sign of x.
    */
   private static long signedRatio (long x, long y)
   {
      long res;

      // Branches on the sign of y: positive y uses a.i of the ratio directly, while negative y
      // subtracts a.i of the ratio's a.b value from a_4 and gives the result the sign of x.
      if (y > 0) {
         res = net.nordavex.math.a.i(net.nordavex.math.a.c(x, y));
      }
      else if (y < 0) {
         long tres = net.nordavex.math.a.b(net.nordavex.math.a.c(x, y));
         res = signum (x) * (net.nordavex.math.a.a_4 - net.nordavex.math.a.i(tres));
      }
      else if (y == 0 && x == 0)
         throw new java.lang.ArithmeticException ("Bad Input");
      else
         res = (x < 0) ? -net.nordavex.math.a.a_4 / 2 : net.nordavex.math.a.a_4 / 2;

      return res;
   }

   private static long degreesToRadians (long deg)
   {
      return net.nordavex.math.a.b(deg,degToRad);
   };

   private static short[] toDegreesMinutes (long degMin)
   {
      // Returns whole degrees in slot 0 and minutes in slot 1.
      short[] res = new short[2];

      long deg = net.nordavex.math.a.b(degMin);
      long min;

      res[0] = (short)toInt (deg);

      min = net.nordavex.math.a.b(minutesPerHour,deg-net.nordavex.math.a.a(res[0]));
      // Adding half before toInt rounds the minutes instead of truncating them.
      min = min + half;

      res[1] = (short) toInt (min);

      // A rounded value of 60 carries into the degrees, so the output is {n+1, 0} instead of {n,
      // 60}.
      if (res[1] >= 60)
      {
         res[1] = 0;
         res[0]++;
      }

      return res;
   };

   private static long toHours (int hour, int min, long sec) {
      // Combines hour, minute and second parts using minutesPerHour and secondsPerHour;
      // computeSunTerms also feeds it degree, arcminute and arcsecond constants, which combine the
      // same way.
      return net.nordavex.math.a.a(hour) + net.nordavex.math.a.c(net.nordavex.math.a.a(min), minutesPerHour) + net.nordavex.math.a.c(sec,secondsPerHour);
   }

   private static long sumHms (long hour, long min, long sec) {
      // Same sum as toHours, but every part is already a long, so fractional minutes or hours can
      // be passed in.
      return (hour + net.nordavex.math.a.c(min, minutesPerHour) + net.nordavex.math.a.c(sec, secondsPerHour));
   }

   private static long toHoursDuration (int hour, int min, long sec) {
      // Computes exactly what toHours computes; computeSunTerms uses it for the hour-based
      // right-ascension terms.
      return net.nordavex.math.a.a(hour) + net.nordavex.math.a.c(net.nordavex.math.a.a(min),minutesPerHour) + net.nordavex.math.a.c(sec,secondsPerHour);
   }

   private static int daysInMonth (int m, int y) {
      // Index 0 is unused, so m runs from 1 to 12.
      short[] monthDays = { 0,31,28,31,30,31,30,31,31,30,31,30,31};
      int d = monthDays[m];
      // February gets a day when y divides by 4, except century years not divisible by 400 from
      // 1582 on: 1900 gives 28 days, while 1500 and 2000 give 29.
      if (m == 2 && y%4==0 && (y<1582 || y%100!=0 || y%400==0))
         d++;
      return d;
   }

   private int sumDaysOfYear (int m, int d, int y) {
      // Adds the lengths of the months before m to d, so day 1 of month 3 in a leap year gives 31
      // + 29 + 1 = 61.
      for (int i = 1; i < m; i++)
         d += daysInMonth(i,y);
      return d;
   }

   ////////////////////////////////////////////////////////////////////////////////
   // Utility methods
   private static int toInt (long l)
   {
      // Each conversion to int in this file goes through this shift by the amount a.a() returns.
      return (int)(l >> net.nordavex.math.a.a());
   };

   private String formatTime (long t)
   {
      int hour = toInt(t);
      // The minutes come from the remainder after the whole hour is removed, multiplied by 60 and
      // passed through toInt with no rounding step; callers that want rounding add halfMinute
      // beforehand.
      int min = toInt (net.nordavex.math.a.e(t, net.nordavex.math.a.a(hour)) * 60);
      return formatTime(hour,min);
   }

   private long computeQibla()
   {
      // Combines the difference between the reference and configured longitudes with the
      // configured latitude and a.h of defaultLatitude; signedRatio throws ArithmeticException if
      // cosr and denom are both zero.
      long sr = net.nordavex.math.a.e(defaultLongitude, longitude);
      long cosr = net.nordavex.math.a.d(sr);
      long sinr = net.nordavex.math.a.f(sr);
      long sinDef = net.nordavex.math.a.f(latitude);
      long cosDef = net.nordavex.math.a.d(latitude);
      long tanDDef = net.nordavex.math.a.h(defaultLatitude);
      long denom = net.nordavex.math.a.e(net.nordavex.math.a.b(sinDef, tanDDef), net.nordavex.math.a.b(cosDef, sinr));

      return signedRatio (cosr, denom);
   }

   private String formatDegrees (long deg)
   {
      deg = net.nordavex.math.a.b(deg, radToDeg);
      // The letter is picked from the sign after scaling by radToDeg: compassLetters[1] for
      // negative values, compassLetters[0] otherwise.
      char dir = (deg < 0) ? compassLetters[1] : compassLetters[0];
      short[] hourMin = toDegreesMinutes(deg);
      return hourMin[0] + "\u00b0 " + hourMin[1] + "' " + dir;
   }

   protected final PrayerTimesData computeTimes() {

      // dayOfYear must be set before computeSolarTime and computeAngleTime, because both read it.
      dayOfYear = sumDaysOfYear (getMonth(), getDay(), getYear());

      // computeSolarTime also stores noonZenith, so it must run before noonZenith is read below.
      long solarTime = computeSolarTime();
      // When isDst holds for the calendar's current time, one hour is added to each time; dhuhr
      // carries it in its stored value, the others only in their formatted text.
      long dst = isDst(calendar.getTime()) ? one : 0;

      // fajrAngle is added to 90 in int arithmetic before conversion, so a fajrAngle of 18 gives a
      // 108-degree angle shared by fajr and isha.
      long twilightAngle = degreesToRadians(net.nordavex.math.a.a(90 + fajrAngle)); //fajr and isha
      long horizonAngle = degreesToRadians(net.nordavex.math.a.a("90.83"));        //sunrise and sunset
      long asrAngle = net.nordavex.math.a.i(net.nordavex.math.a.a(asrFactor) + net.nordavex.math.a.h(noonZenith));

      long qibla = computeQibla();

      PrayerTimesData times = new PrayerTimesData();
      times.qibla = net.nordavex.math.a.a_3(qibla);
      times.qiblaDirection = formatDegrees(qibla);

      long fajr, dhuhr, sunrise, maghrib, asr, isha;

      // The second argument is the approximate hour of the event (4, 6, 15, 18 or 20);
      // computeTimeAtAngle uses it as the day fraction and, when it is below twelve, to take the
      // morning side.
      fajr = computeAngleTime(twilightAngle, four);
      // A result at or beyond hoursPerDay, which includes the return from the no-solution path, is
      // shown as "*" instead of a time.
      times.fajr = fajr < hoursPerDay ? formatTime(fajr + dst) : "*";

      sunrise = computeAngleTime(horizonAngle, net.nordavex.math.a.a(6L));
      times.sunrise = sunrise < hoursPerDay ? formatTime(sunrise + dst) : "*";

      // Dhuhr has no "*" case because computeSolarTime folds solarTime back into the day range
      // before returning it.
      dhuhr = solarTime + dst + dhuhrMargin;
      times.dhuhr = formatTime(dhuhr);

      asr = computeAngleTime(asrAngle, net.nordavex.math.a.a(15L));
      // Asr gets halfMinute and maghrib gets oneMinute before formatting; fajr, sunrise and isha
      // get no such addition.
      times.asr = asr < hoursPerDay ? formatTime(asr + dst + halfMinute) : "*";

      maghrib = computeAngleTime(horizonAngle, net.nordavex.math.a.a(18L));
      times.maghrib = maghrib < hoursPerDay ? formatTime(maghrib + dst + oneMinute) : "*";

      isha = computeAngleTime(twilightAngle, net.nordavex.math.a.a(20L));
      times.isha = isha < hoursPerDay ? formatTime(isha + dst) : "*";

      return times;
   }

   /**
    * Returns how many minutes the fajr time moves from this day to the next, or 0 when either day
    * has no such time.
    */
   public final int getFajrDelta() {
      int d1 = sumDaysOfYear(getMonth(),getDay(),getYear());
      // Compares the day with the next day, wrapping the last day of the year (365, or 366 in a
      // leap year) back to 1.
      int d2 = (d1 == (isLeapYear(getYear()) ? 366 : 365)) ? 1 : d1 + 1;
      long angle = degreesToRadians(net.nordavex.math.a.a(90 + fajrAngle));
      long offset = four;
      return computeDuration(d1,d2,angle,offset);
   }

   /**
    * Same as getFajrDelta, but for the 90.83-degree horizon angle with 6 as the approximate hour.
    */
   public final int getSunriseDelta() {
      int d1 = sumDaysOfYear(getMonth(),getDay(),getYear());
      int d2 = (d1 == (isLeapYear(getYear()) ? 366 : 365)) ? 1 : d1 + 1;
      long angle = degreesToRadians(net.nordavex.math.a.a("90.83"));     //sunset
      long offset = net.nordavex.math.a.a(6L);
      return computeDuration(d1,d2,angle,offset);
   }

   /**
    * Both times are split into whole hours and truncated minutes before subtracting, so the result
    * is in whole minutes; 5:42 then 5:40 gives 40 - 42 = -2, and 5:59 then 6:01 gives 1 + 60 * 1 -
    * 59 = 2.
    */
   private int computeDuration (int d1, int d2, long angle, long offset) {
      // Passing explicit day numbers, instead of the dayOfYear field, lets the solver evaluate the
      // next day without changing shared state.
      long t1 = computeTimeAtAngle(d1,angle,offset);
      long t2;

      if (t1 >= hoursPerDay)
         return 0;

      int hour  = toInt(t1);
      int min   = toInt (net.nordavex.math.a.b(net.nordavex.math.a.e(t1, net.nordavex.math.a.a(hour)), minutesPerHour));

      t2 = computeTimeAtAngle(d2,angle,offset);
      if (t2 >= hoursPerDay)
         return 0;

      int hour2 = toInt(t2);
      int min2  = toInt (net.nordavex.math.a.b(net.nordavex.math.a.e(t2, net.nordavex.math.a.a(hour2)), minutesPerHour));

      min2 += 60 * (hour2 - hour);

      return min2 - min;
   }

   private void computeSunTerms ()
   {
      final long degCentury   = net.nordavex.math.a.a(36525L);
      final long degAngle     = net.nordavex.math.a.a(35999L);
      // days since 1900, in centuries
      int year = getYear();
      // Counts 365 days per year since 1900 plus one per four years since 1901, using int
      // division: 2024 gives 124 * 365 + 30 = 45290.
      long days = net.nordavex.math.a.a((year - 1900) * 365) + net.nordavex.math.a.a((year - 1901) / 4);
      // cent is the century count that every later term in this method scales.
      long cent = net.nordavex.math.a.c(days - half, degCentury);

      // Constants are written as degrees, minutes and seconds through toHours and sumHms before
      // degreesToRadians; perigeeLongitude and meanAnomaly follow the same pattern.
      long epsilon = degreesToRadians(toHours (23, 27, net.nordavex.math.a.a("8.26")) - net.nordavex.math.a.b(sumHms (0, 0, net.nordavex.math.a.a("46.845")), cent));

      long centSquared = net.nordavex.math.a.b(cent,cent);
      long orbitEccentricity = net.nordavex.math.a.a("0.01675104") - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0000418"),cent)
              - net.nordavex.math.a.b(net.nordavex.math.a.a("0.000000126"),centSquared);

      sinObliquity = net.nordavex.math.a.f(epsilon);
      cosObliquity = net.nordavex.math.a.d(epsilon);

      // addWrapped with degreesPerCircle keeps the angle within one turn before conversion to
      // radians.
      perigeeLongitude = degreesToRadians(addWrapped (toHours (281, 13, net.nordavex.math.a.a(15L)) + net.nordavex.math.a.b(sumHms (one, net.nordavex.math.a.a(43L), net.nordavex.math.a.a("9.03")), cent)
              + net.nordavex.math.a.b(sumHms (0, 0, net.nordavex.math.a.a("1.63")), centSquared), degreesPerCircle));

      anomalyRate = degreesToRadians(net.nordavex.math.a.c(sumHms (degAngle, two, net.nordavex.math.a.a("59.10")), degCentury));

      meanAnomaly = degreesToRadians(addWrapped((toHours (358, 28, net.nordavex.math.a.a(33L)) - net.nordavex.math.a.b(sumHms (0, 0, net.nordavex.math.a.a("0.54")), centSquared)
                 + (addWrapped (net.nordavex.math.a.b(sumHms (degAngle, two, net.nordavex.math.a.a("59.10")), cent), degreesPerCircle))), degreesPerCircle));

      long raPerCentury = toHoursDuration (2400, 3, net.nordavex.math.a.a("4.542"));
      raRate = net.nordavex.math.a.c(raPerCentury, degCentury);

      // raAtEpoch and eotBase are wrapped with hoursPerDay and never passed to degreesToRadians,
      // so they stay in hours and can be subtracted directly from the hour results in the solvers.
      long raAtEpoch = (toHoursDuration (6, 38, net.nordavex.math.a.a("45.836"))) + addWrapped((net.nordavex.math.a.b(raPerCentury,cent)), hoursPerDay);
      eotBase = addWrapped(raAtEpoch,hoursPerDay);

      long orbitEccentricitySquared = net.nordavex.math.a.b(orbitEccentricity,orbitEccentricity);

      // eccentricityTerm1 and eccentricityTerm2 are the weights that both solvers apply to
      // a.d(rises) and a.d(2 * rises) when they build lam.
      eccentricityTerm1 = net.nordavex.math.a.b(orbitEccentricity, two - (orbitEccentricitySquared / 4L));
      eccentricityTerm2 = 5 * orbitEccentricitySquared / 4;
   }

   /**
    * Runs the same sun-position steps as computeTimeAtAngle with twelve as the approximate hour,
    * but has no hour-angle step; computeTimes uses the result for dhuhr.
    */
   private long computeSolarTime() {
      long longitudeHours = net.nordavex.math.a.b(-longitude,hoursPerRadian );

      // The day value is dayOfYear plus twelve hours, shifted by longitude, as a fraction of
      // hoursPerDay.
      long day   = net.nordavex.math.a.a(dayOfYear) + net.nordavex.math.a.c(twelve + longitudeHours, hoursPerDay);
      long rises = meanAnomaly + net.nordavex.math.a.b(anomalyRate,day);

      long lam    = rises + perigeeLongitude
            + net.nordavex.math.a.b(eccentricityTerm1 , net.nordavex.math.a.d(rises))
            + net.nordavex.math.a.b(eccentricityTerm2 , net.nordavex.math.a.d(2 * rises));

      long cosLam = net.nordavex.math.a.d(lam);

      long delt   = net.nordavex.math.a.b(signedRatio (net.nordavex.math.a.b(sinObliquity , cosLam), net.nordavex.math.a.f(lam)),hoursPerRadian);
      // A negative delt is raised by hoursPerDay, so it starts in the same range as in
      // computeTimeAtAngle.
      delt = delt < 0 ? delt + hoursPerDay : delt;

      long psi    = net.nordavex.math.a.e(net.nordavex.math.a.b(cosObliquity , cosLam));

      long zone = delt - net.nordavex.math.a.b(raRate,day);

      long solarTime = zone - eotBase + longitudeHours + correction;
      // The offset sum is folded once in each direction by hoursPerDay.
      solarTime = solarTime < 0 ? solarTime + hoursPerDay : solarTime;
      solarTime = solarTime > hoursPerDay ? solarTime - hoursPerDay : solarTime;

      noonZenith = latitude - psi;
      noonZenith = net.nordavex.math.a.b(noonZenith);

      return solarTime;
   }

   private long computeAngleTime(long phi, long theta)
   {
      return computeTimeAtAngle(dayOfYear, phi, theta);
   }

   /**
    * Finds when the sun reaches angle phi on the given day: lam is built from the year terms, delt
    * and psi are derived from it, and the hour angle comes from a.g of cosStarAngle scaled by
    * hoursPerRadian.
    */
   private long computeTimeAtAngle(int dayOfYear, long phi, long theta) {
      long longitudeHours = net.nordavex.math.a.b(-longitude, hoursPerRadian);

      // theta is the approximate event hour; here it sets the fraction of the day at which the sun
      // terms are evaluated.
      long day = net.nordavex.math.a.a(dayOfYear) + net.nordavex.math.a.c(theta + longitudeHours,hoursPerDay);

      long rises = meanAnomaly + net.nordavex.math.a.b(anomalyRate, day);
      long lam = rises + perigeeLongitude
            + net.nordavex.math.a.b(eccentricityTerm1 , net.nordavex.math.a.d(rises))
            + net.nordavex.math.a.b(eccentricityTerm2 , net.nordavex.math.a.d(net.nordavex.math.a.b(rises, two)));

      long delt = net.nordavex.math.a.b(signedRatio (net.nordavex.math.a.b(sinObliquity,net.nordavex.math.a.d(lam)), net.nordavex.math.a.f(lam)), hoursPerRadian);

      if (delt < 0)
         delt += hoursPerDay;

      long psi = net.nordavex.math.a.b(cosObliquity, net.nordavex.math.a.d(lam));
      long psiSquared = net.nordavex.math.a.b(psi, psi);

      long cosStarAngle = net.nordavex.math.a.c(net.nordavex.math.a.f(phi) - net.nordavex.math.a.b(psi, net.nordavex.math.a.d(latitude)),
                       net.nordavex.math.a.b(net.nordavex.math.a.c(one - psiSquared), net.nordavex.math.a.f(latitude)));

      // When the a.b value of cosStarAngle exceeds one there is no hour angle, so a fixed large
      // value is returned instead of running a.g.
      if (net.nordavex.math.a.b(cosStarAngle) > one)
      {
         // Sun never rises or sets on this day!!!
         return net.nordavex.math.a.a(10000000L);
      }

      long thetar = net.nordavex.math.a.g(cosStarAngle);

      long starAngle = net.nordavex.math.a.b(thetar ,hoursPerRadian);

      // Below twelve the event is on the morning side, so the hour angle is taken as hoursPerDay
      // minus itself.
      if (theta < twelve)
         starAngle = hoursPerDay - starAngle;

      long eventTime = starAngle + delt - net.nordavex.math.a.b(raRate, day);

      long res = eventTime - eotBase;

      // add timezone correction
      res += longitudeHours + correction;
      // Like computeSolarTime, the result is folded once each way by hoursPerDay after longitude
      // and correction are added.
      res = res < 0 ? res + hoursPerDay : res;

      res = res > hoursPerDay ? res - hoursPerDay : res;

      return res;
   }

   /**
    * Builds a day number for lunation count lunation and phase 0 to 3 from a base, a term linear
    * in k, and sums of a.d and a.f terms of ms, mp and f.
    */
   private static long computeLunarJulian(long lunation, int phase) {
      long k = net.nordavex.math.a.a(lunation + (phase / 4));

      long t = net.nordavex.math.a.c(k, net.nordavex.math.a.a("1236.85"));
      long t2 = net.nordavex.math.a.b(t,t);
      long t3 = net.nordavex.math.a.b(t2,t);

      long jd = net.nordavex.math.a.a("2415020.75933") + (net.nordavex.math.a.b(net.nordavex.math.a.a("29.53058868"),k))
                    + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0001178"),t2)
                    - net.nordavex.math.a.b(net.nordavex.math.a.a("0.000000155"),t3)
                    + net.nordavex.math.a.b(net.nordavex.math.a.a("0.00033"),
                          net.nordavex.math.a.d(
                               net.nordavex.math.a.b(degToRad,(net.nordavex.math.a.a("166.56") + net.nordavex.math.a.b(net.nordavex.math.a.a("132.87"),t) - net.nordavex.math.a.b(net.nordavex.math.a.a("0.009173"),t2)))));

      long ms = net.nordavex.math.a.b(degToRad,(net.nordavex.math.a.a("359.2242") + net.nordavex.math.a.b(net.nordavex.math.a.a("29.10535608"),k)
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0000333"),t2) - net.nordavex.math.a.b(net.nordavex.math.a.a("0.00000347"),t3)));

      long mp = net.nordavex.math.a.b(degToRad,(net.nordavex.math.a.a("306.0253") + net.nordavex.math.a.b(net.nordavex.math.a.a("385.81691806"),k) +
                  net.nordavex.math.a.b(net.nordavex.math.a.a("0.0107306"),t2) + net.nordavex.math.a.b(net.nordavex.math.a.a("0.00001236"),t3)));

      long f = net.nordavex.math.a.b(degToRad,2 * (net.nordavex.math.a.a("21.2964") + net.nordavex.math.a.b(net.nordavex.math.a.a("390.67050646"),k) -
              net.nordavex.math.a.b(net.nordavex.math.a.a("0.0016528"),t2) - net.nordavex.math.a.b(net.nordavex.math.a.a("0.00000239"),t3)));

      long tmp;

      // Phases 0 and 2 share one coefficient set, and 1 and 3 share another plus an extra term
      // whose sign differs between them; any other phase throws ArithmeticException.
      if (phase == 0 || phase == 2)
         tmp = net.nordavex.math.a.b(net.nordavex.math.a.a("0.1734") - net.nordavex.math.a.b(net.nordavex.math.a.a("0.000393"),t), net.nordavex.math.a.d(ms))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0021"), net.nordavex.math.a.d(2 * ms))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.4068"), net.nordavex.math.a.d(mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0161"), net.nordavex.math.a.d(2 * mp))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d(3 * mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0104"), net.nordavex.math.a.d(f))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0051"), net.nordavex.math.a.d(ms + mp))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0074"), net.nordavex.math.a.d(ms - mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d(f + ms))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d(f - ms))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0006"), net.nordavex.math.a.d(f + mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0010"), net.nordavex.math.a.d(f - mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0005"), net.nordavex.math.a.d(ms + 2 * mp));
      else if (phase == 1 || phase == 3)
      {
         tmp = net.nordavex.math.a.b((net.nordavex.math.a.a("0.1721") - (net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), t))), net.nordavex.math.a.d(ms))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0021"), net.nordavex.math.a.d((2 * ms)))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.6280"), net.nordavex.math.a.d(mp))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0089"), net.nordavex.math.a.d((2 * mp)))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d((3 * mp)))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0079"), net.nordavex.math.a.d(f))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0119"), net.nordavex.math.a.d((ms + mp)))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0047"), net.nordavex.math.a.d((ms - mp)))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0003"), net.nordavex.math.a.d((f + ms)))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d((f - ms)))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0006"), net.nordavex.math.a.d((f + mp)))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0021"), net.nordavex.math.a.d((f - mp)))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0003"), net.nordavex.math.a.d((ms + (2 * mp))))
                 + net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.d((ms - (2 * mp))))
                 - net.nordavex.math.a.b(net.nordavex.math.a.a("0.0003"), net.nordavex.math.a.d(((2 * ms) + mp)));

         if (phase == 1)
            tmp += (net.nordavex.math.a.a("0.0028") - (net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.f(ms)))
                       + (net.nordavex.math.a.b(net.nordavex.math.a.a("0.0003"), net.nordavex.math.a.f(mp))));
         else
            tmp += (net.nordavex.math.a.a("-0.0028") + (net.nordavex.math.a.b(net.nordavex.math.a.a("0.0004"), net.nordavex.math.a.f(ms)))
                       - (net.nordavex.math.a.b(net.nordavex.math.a.a("0.0003"), net.nordavex.math.a.f(mp))));
      }
      else
         throw new java.lang.ArithmeticException
                 ("tmoonphase: illegal phase number");

      // The last bracket is subtracted from tmp, and that difference is divided by 1440 before it
      // is added to jd.
      long res = jd + (tmp - (net.nordavex.math.a.a("0.41") + net.nordavex.math.a.b(net.nordavex.math.a.a("1.2053"),t)
                    + net.nordavex.math.a.b(net.nordavex.math.a.a("0.4992"),t2)) / 1440);
      return res;
   }

   private static long getNewMoonJd (int k)
   {
      // Takes the phase-0 result for lunation k and splits off its toInt whole part to get frac.
      long jdt  = computeLunarJulian(k,0);
      long sjdt  = net.nordavex.math.a.a(toInt(jdt));
      long frac = jdt - sjdt;

      // One is added when frac is at most half, or when the scaled excess over half plus a fixed
      // offset passes thresholdValue; otherwise jdt is returned as is.
      if (frac <= half)
         return jdt + one;
      if (net.nordavex.math.a.b(frac - half, hoursPerDay) + 50331648L > thresholdValue)
         return jdt + one;
      return jdt;
   }

   /**
    * Turns a calendar date plus a day fraction into a day number; formatHijriDate compares it with
    * new-moon results from getNewMoonJd.
    */
   private static long toJulianDate (int year, int month, int day, long frac)
   {
      long       res;

      // Negative years move up by one, so year -1 is handled as year 0.
      if (year < 0)
         year = year + 1;       // there is no year 0 

      long nb;
      long ka;
      long ga;
      int shiftedMonth;

      // January and February count as months 13 and 14 of the previous year: month 2 of 2024 uses
      // ka for 2023 and shiftedMonth 14.
      if (month > 2) {
         ka = net.nordavex.math.a.a(year);
         shiftedMonth = month;
      }
      else {
         ka = net.nordavex.math.a.a(year-1);
         shiftedMonth = month + 12;
      }

      nb = net.nordavex.math.a.a(shiftedMonth);

      ga = net.nordavex.math.a.b(ka,net.nordavex.math.a.a("365.25"));

      // A ka below one takes 0.75 off ga before toInt, which changes the whole part for years at
      // or before 0.
      if (ka < one)
         ga = ga - net.nordavex.math.a.a("0.75");

      long dayNumber = net.nordavex.math.a.a(toInt(ga) + toInt(net.nordavex.math.a.b(net.nordavex.math.a.a("30.6001"),nb+one)) + day + frac);
      res = net.nordavex.math.a.d(dayNumber, net.nordavex.math.a.a("1720994.5"));

      // granTemp packs year, month and day into one value that is compared against 1582.1015.
      long granTemp = net.nordavex.math.a.a(year);
      granTemp += net.nordavex.math.a.b(net.nordavex.math.a.a(month),net.nordavex.math.a.a("0.01"));
      granTemp += net.nordavex.math.a.b(net.nordavex.math.a.a(day) + frac,net.nordavex.math.a.a("0.0001"));

      if (granTemp >= net.nordavex.math.a.a("1582.1015")) {
         long century = net.nordavex.math.a.a(toInt(net.nordavex.math.a.b(net.nordavex.math.a.a("0.01"), ka)));
         // From that value onward, two minus the century count plus a quarter of it is added.
         res += two - century + net.nordavex.math.a.a(toInt(net.nordavex.math.a.b(net.nordavex.math.a.a("0.25"),century)));
      }

      return res;
   };

   protected final String formatHijriDate(boolean numeric) { 
      Calendar useCal = null;
      if (hijriAdjust != 0) {
         Date today = calendar.getTime();
         // hijriAdjust shifts the date used for the Hijri lookup by whole days (86400000 ms
         // each), so a value of -1 evaluates the previous civil day.
         long adjusted = today.getTime() + ( hijriAdjust * 86400000L );
         useCal = Calendar.getInstance();
         useCal.setTime( new Date(adjusted) );
      }

      // Uses the shifted calendar when hijriAdjust is nonzero and the current date otherwise.
      int month   = (useCal == null) ? getMonth() : useCal.get(Calendar.MONTH) + 1;
      int day     = (useCal == null) ? getDay()   : useCal.get(Calendar.DAY_OF_MONTH);
      int year    = (useCal == null) ? getYear()  : useCal.get(Calendar.YEAR);
      long dateJd  = toJulianDate(year, month, day, 0);

      int       k;
      // target is a first estimate of the lunation count from the year, month and day.
      int       target = toInt (net.nordavex.math.a.a("0.6") +
                 net.nordavex.math.a.b(net.nordavex.math.a.a(year) + (net.nordavex.math.a.a(toInt(net.nordavex.math.a.a(month)- half)) / 12)
                        + (net.nordavex.math.a.a(day) / 365)
                        - net.nordavex.math.a.a(1900L), net.nordavex.math.a.a("12.3685")));

      long jd;
      // The loop steps k down from target until getNewMoonJd(k) is not after dateJd, so jd ends as
      // the last new moon on or before the date.
      do
      {
         k = target;
         target -= 1;
         jd = getNewMoonJd (k);

      } while (jd > dateJd);

      // Incrementing undoes the loop's last decrement, so target equals that final k.
      target++;

      target = target-1048;

      // Splits target into 12-month years counted from 1405; Java's truncating / and % give a
      // month of 0 or less for negative targets, which the next step corrects.
      int hmYear = 1405 + target / 12;
      int hmMonth = target % 12 + 1;

      // Borrows a year so the month lands in 1 to 12: target -1 gives month 0 of 1405, which
      // becomes month 12 of 1404.
      if (target != 0 && hmMonth <= 0) {
         hmMonth = hmMonth + 12;
         hmYear--;
      }

      // Years of 0 or less move down by one, so the count never shows year 0.
      if (hmYear <= 0)
         hmYear = hmYear -1;

      // The day of the month counts whole days from the new moon's day number to the date, plus
      // one, so the new-moon day itself is day 1.
      int d = toInt (dateJd - jd + one);

      // With numeric set the result is day.month.year; otherwise monthNames[hmMonth - 1] supplies
      // the month name.
      if (numeric)
         return "" + d + "." + hmMonth + "." + hmYear;
      return "" + d + " " + monthNames[hmMonth-1] + " " + hmYear;
   }

   public final String getVersion() { return "1.91FP"; }

}
