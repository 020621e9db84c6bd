/*
 * Computes daily prayer times from a solar position model, the great-circle bearing toward the
 * default coordinates, and Hijri dates from a series of lunar new moons. refresh recomputes the
 * year-dependent solar constants into fields only when the year changes. computeTransit and
 * computeAngleTime read those fields, plus latitude, longitude and offset, to turn a day of the
 * year into local clock hours. getTimesTable combines these into formatted strings, while
 * formatHijriDate and hijriToDate go through computeNewMoon and the Julian day conversions.
 */
package com.evlalio.alsalah;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Salah time calculator. Computes the prayer times, the qibla direction and Hijri dates.
 * For custom preferences, use the appropriate set/get
 * methods.
 */
final public strictfp class SalahCalculator extends SalahCalculatorBase {

    // Sun's zenith angle at noon.
    private double noonZenith;

    // Location
    private double latitude;      // The location latitude
    private double longitude;     // The location longitude 
    /**
     * Added as hours to every computed time, so a fractional value such as 5.5 shifts times by
     * five and a half hours.
     */
    private float  offset;        // The GMT offset.
    /**
     * Zero until the first refresh, so the first refresh always fills the solar fields below.
     */
    private int    cachedYear = 0; 

    // Cached, calculating sun-transit.
    private double cosObliquity;
    /**
     * Filled by computeSunParams and read by computeTransit and computeAngleTime; angles are in
     * radians, except raRate and eotBase, which are in hours.
     */
    private double sinObliquity;
    private double perigeeLongitude;
    private double anomalyRate;
    private double raRate;
    private double meanAnomaly;
    private double eotBase;
    private double eccentricityTerm1;
    private double eccentricityTerm2;

    // Const values. 
    private final static double HOURS_PER_RADIAN = 3.819718634205488;  // 12/pi
    /**
     * Both values are in radians; they are returned in degrees for empty coordinate strings and
     * serve as the target point of computeQibla.
     */
    private final static double DEFAULT_LATITUDE = 0.3739077;  
    private final static double DEFAULT_LONGITUDE = 0.69504828; 
    private final static double THREE = 3.0, THIRTEEN_HALF = 13.5, NINETEEN_HALF=19.5, SIX=6.0;

    /**
     * Used with the constant 1048 in hijriToDate to turn a Hijri year and month into the lunation
     * index that computeNewMoon takes.
     */
    final private static int HIJRI_EPOCH_OFFSET = 16861;

    /**
     * Holds display strings only; "*" marks a time that could not be computed for the day.
     */
    final private static class TimesTable {
        String qiblaDirection="0°",qibla="0", fajr="", sunrise="", dhuhr="", asr="", maghrib="", isha="";
    }
	
    public SalahCalculator() {
    }

    protected SalahCalculator(String lat, String lon, String off, Date d) {
        super(lat, lon, off, d);
    }
    
    /**
     * parseLongitude yields degrees (negative for West), while every calculation here works in
     * radians.
     */
    public void setLongitude(String str) {
    	longitude = toRadians(parseLongitude(str));
    }
    
    public void setLatitude(String str) {
    	latitude = toRadians(parseLatitude(str));
    }

    /**
     * The base refresh must run first so getYear reflects the new date before it is compared with
     * the cached year.
     */
    protected void refresh() {
    	super.refresh();
    	if (cachedYear != getYear()) {
            cachedYear = getYear();
            computeSunParams();
        }  
        else
        	cachedYear = getYear();
    }

    private void computeSunParams() {
        // Integer division counts leap days, so for 2000 this gives 100*365 + 99/4 - 0.5 = 36523.5
        // days, and centuries is about 0.99996.
        double   epochTime = ((cachedYear-1900) * 365 + (cachedYear-1901) / 4 - 0.5);
        double   centuries = epochTime / 36525.0;

        // obliquity of the ecliptic.
        double obliquity = toRadians(dmsToDegrees(23, 27, 8.26) - dmsToDegrees(0, 0, 46.845) * centuries);
        cosObliquity = Math.cos(obliquity);
        sinObliquity = Math.sin(obliquity);

        // eccentricity of the earth's orbit.
        double eccentricity = 0.01675104 - 0.00004180 * centuries - 0.000000126 * centuries * centuries;

        // longitude of perigee.
        perigeeLongitude = dmsToDegrees(281, 13, 15.0) + dmsToDegrees(1, 43, 9.03) * centuries + dmsToDegrees(0, 0, 1.63) * centuries * centuries;
        // Wrapping to [0, 360) before converting keeps the stored angle small even as the
        // centuries term grows.
        perigeeLongitude = toRadians(wrapRange(perigeeLongitude, 360.0));

        // sun's rate of orbital motion. 
        anomalyRate = toRadians(dmsToDegrees(35999, 2, 59.1) / 36525.0);

        // sun's mean anomaly at epoch time.
        meanAnomaly = dmsToDegrees(358, 28, 33.0) - dmsToDegrees(0, 0, 0.54) * centuries * centuries + wrapRange(dmsToDegrees(35999, 2, 59.1) * centuries, 360.0);
        meanAnomaly = toRadians(wrapRange(meanAnomaly, 360.0));

        // sun's rate of right ascension at epoch time.
        raRate = dmsToDegreesInt(2400, 3, 4.542) / 36525.0;

        // right ascension at epoch time.
        eotBase = wrapRange(dmsToDegreesInt(6, 38, 45.836) + wrapRange(dmsToDegreesInt(2400, 3, 4.542) * centuries, 24.0), 24.0);

        // constants.
        eccentricityTerm1 = eccentricity * (2.0 - eccentricity * eccentricity / 4.0);
        // Coefficients of the sin(M) and sin(2M) equation-of-centre terms that computeTransit and
        // computeAngleTime add to the sun's longitude.
        eccentricityTerm2 = 5.0 * eccentricity * eccentricity / 4.0;
    }

    /**
     * computeTransit must run before the angle array is built, because it sets noonZenith, which
     * the Asr angle depends on.
     */
    protected TimesTable getTimesTable() {
        // Set the temporary day.
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        // Calculate Dhuhr
        double transit = computeTransit(day);
        // One hour is added to every time when the base class reports the date as daylight time.
        long dt = inDaylightTime(calendar.getTime()) ? 1 : 0;

        // Calculate the rest.
        final double[]
          angle = {toRadians(90+fajrAngle),toRadians(90.83),noonZenith,Math.atan(asrFactor+Math.tan(noonZenith)),toRadians(90.83),toRadians(90+fajrAngle)};

        // The zenith angles are 90+fajrAngle degrees for Fajr and Isha and 90.83 for sunrise and
        // Maghrib; for Asr it is the angle whose tangent is asrFactor plus tan(noonZenith).
        final double qibla = computeQibla();

        TimesTable tt = new TimesTable();
        // The raw bearing in radians; qiblaDirection holds the same value in degrees and minutes.
        tt.qibla = ""+qibla;
        tt.qiblaDirection=formatDirection(qibla);
        double fajrTime;
        // The target hour 4.0 selects the morning branch of computeAngleTime; a result of 24 or
        // more is its no-solution sentinel and shows as "*".
        tt.fajr=(fajrTime = computeAngleTime(day, angle[0], 4.0))<24.0?formatHours(fajrTime+dt):"*";
        double sunriseTime;
        tt.sunrise=(sunriseTime = computeAngleTime(day, angle[1], 6.0))<24.0?formatHours(sunriseTime+dt):"*";
        // Margins in hours: 3.5 minutes after Dhuhr, half a minute after Asr, one minute after Maghrib.
        tt.dhuhr=formatHours(transit+dt+0.058333334);
        double asrTime;
		// Target 15.0 is past 12, so computeAngleTime takes the afternoon branch.
		tt.asr=(asrTime = computeAngleTime(day, angle[3], 15.0))<24.0?formatHours(asrTime+dt+0.008333334):"*";
        double maghribTime;
        tt.maghrib=(maghribTime = computeAngleTime(day, angle[4], 18.0))<24.0?formatHours(maghribTime+dt+0.016666667):"*";
        double ishaTime;
        // Target 20.0 selects the evening branch, using the same depression angle as Fajr.
        tt.isha=(ishaTime = computeAngleTime(day, angle[5], 20.0))<24.0?formatHours(ishaTime+dt):"*"; 
        
    	return tt;
    }
    
    /**
     * Returns the change in minutes between tomorrow's Fajr and today's, or 0 when either day has
     * no Fajr.
     */
    public int getFajrDelta() {
        // Set the temporary day.
        int d = calendar.get(Calendar.DAY_OF_YEAR);

        // Compares with the next day; the last day of the year (365, or 366 in a leap year) wraps
        // to day 1.
        return computePrayerMinutes(d, d==calendar.getActualMaximum(Calendar.DAY_OF_YEAR) ? 1 : d+1, toRadians(90+fajrAngle), 4);
	}

    public int getSunriseDelta() {
        // Set the temporary day.
        int d = calendar.get(Calendar.DAY_OF_YEAR);

        return computePrayerMinutes(d, d==calendar.getActualMaximum(Calendar.DAY_OF_YEAR) ? 1 : d+1, toRadians(90.83), 6);
	}

    /**
     * Splits each time into whole hours and truncated minutes, then subtracts them. For example,
     * today at 5.5 h gives 5:30 and tomorrow at 5.45 h gives 5:27, so the result is -3.
     */
    private int computePrayerMinutes(int d1, int d2, double angle, int time) {
        int t1 = (int)computeAngleTime(d1, angle, time);
        if (t1 >= 24) 
        	return 0; 
        else { 
            int m1 = (int)((computeAngleTime(d1, angle, time)-t1)*60);

            int t2 = (int)computeAngleTime(d2, angle, time);
            if (t2 >= 24) 
            	return 0; 
            else {
            	int m2 = (int)((computeAngleTime(d2, angle, time)-t2)*60);
            	return (t2 - t1 ) * 60 + m2 - m1;
            }                
        }
    }

    public String getVersion() {
        return "1.91C";
    }

    /**
     * Text that Float cannot parse throws NumberFormatException here; any input that parses
     * returns true.
     */
    public boolean setOffset(String str) {
    	offset=new Float(str).floatValue();
        return true;
    }

    /**
     * Converts a Latitude from string format to double.
     * @param str Latitude string format: a number, optionally preceded or followed by an <i>N</i> or <i>S</i> letter.
     *	Degrees and minutes may be separated by a space.
     * @return Latitude double format (negative means South). 
     */
    public static double parseLatitude(String str) {
    	// For example, "N33 30" skips the leading N (t=1), scans k to the end, and yields 33.50.
    	// For "33S", the trailing S is found at k and the result is -33.0.
    	int t=0, k=0; 
        char c=' ';
    	
    	if (str.length()==0)
    		return toDegrees(DEFAULT_LATITUDE);

        // We have a letter.
        if (str.charAt(t)=='N' || str.charAt(t)=='S') {
        	c=str.charAt(t);					// Flag
        	while (++t<str.length() && (str.charAt(t)=='N' || str.charAt(t)=='S')) ;		// Skip all Ns and/or Ss
        }

        for (k=t;k<str.length() && str.charAt(k)!='N' && str.charAt(k)!='S';k++) ;
        
        if (c==' ' && k<str.length())
        	c = str.charAt(k);    

        str=str.substring(t, k).trim();
        
        // t is reused here as the first space; degrees are the text before it and minutes are the
        // text after the last space.
        if ((t=str.indexOf(' '))>0) {
            String min = str.substring(str.lastIndexOf(' ')+1);
            // A single-digit minute gets a leading 0, so "5" means 5 minutes.
            if (min.length()==1) 
            	min='0'+min;
            
            // Minutes become hundredths of a degree: 30 minutes gives 30*1.66667 = 50, so "33 30"
            // becomes 33.50, and 5 minutes gives 8, so "33 05" becomes 33.08.
            int hundredths = (int)(Integer.parseInt(min)*1.66667);
            str = str.substring(0, t)+(hundredths<10 ? ".0" : ".")+hundredths;
        }
        
        // Double throws NumberFormatException on text it cannot parse, which isValidLatitude
        // relies on.
        return c=='S' ? -new Double(str).doubleValue() : new Double(str).doubleValue();
    }

    /**
     * Converts a Longitude from string format to double.
     * @param str Longitude string format: a number, optionally preceded or followed by an <i>E</i> or <i>W</i> letter.
     *	Degrees and minutes may be separated by a space.
     * @return Longitude double format (negative means West). 
     */
    public static double parseLongitude(String str) {
    	// Mirrors parseLatitude with E and W, so "W73 30" gives -73.50.
    	int t=0, k=0; 
        char c = ' ';

        if (str.length()==0)
        	return toDegrees(DEFAULT_LONGITUDE);

        if (str.charAt(t)=='E' || str.charAt(t)=='W') {
        	c=str.charAt(t);					// Flag 
        	while (++t<str.length() && (str.charAt(t)=='E' || str.charAt(t)=='W')) ;		// Skip all Es and/or Ws
        }

        for (k=t;k<str.length() && str.charAt(k)!='E' && str.charAt(k)!='W';k++) ;
        
        if (c==' ' && k<str.length())
        	c = str.charAt(k);    

        str=str.substring(t, k).trim();
        
        if ((t=str.indexOf(' '))>0) {
            // A single-digit minute gets a leading 0, so "5" means 5 minutes.
            String min = str.substring(str.lastIndexOf(' ')+1);
            if (min.length()==1) 
            	min='0'+min;
            
            // Minutes become hundredths of a degree: 30 minutes gives 30*1.66667 = 50, so "73 30"
            // becomes 73.50, and 5 minutes gives 8, so "73 05" becomes 73.08.
            int hundredths = (int)(Integer.parseInt(min)*1.66667);
            str = str.substring(0, t)+(hundredths<10 ? ".0" : ".")+hundredths;
        }
        
        return c=='W' ? -new Double(str).doubleValue() : new Double(str).doubleValue();
    }
    
    /**
     * Any exception from parsing, including a NullPointerException for null input, makes this
     * return false.
     */
    public boolean isValidLatitude(String lat) {
    	try { parseLatitude(lat); return true; }
    	catch (Exception e) {}
    	return false;
    }

    public boolean isValidLongitude(String lon) {
    	try { parseLongitude(lon); return true; }
    	catch (Exception e) {}
    	return false;
    }

    public boolean isValidOffset(String offs) {
    	try { (new Float(offs)).floatValue(); return true; }
    	catch (Exception e) {}
    	return false;
    }

    // ---------------------------------------------------------------------------------
    // PRIVATE METHODS 
    // ---------------------------------------------------------------------------------

    private double computeTransit(int d) {
        // lngHours turns the radian longitude into hours, negated so that east gives negative
        // hours. eqt is the day of the year plus the fraction of a day at local noon, used to
        // advance the mean anomaly and right ascension.
        double lngHours = -longitude * HOURS_PER_RADIAN;
        double eqt = d+(12.0+lngHours)/24.0;
        double angle = meanAnomaly+anomalyRate * eqt;
        double appLong = perigeeLongitude+angle+eccentricityTerm1 * Math.sin(angle)+eccentricityTerm2 * Math.sin(2.0 * angle);
        double tmp1 = Math.sin(appLong);
        double tmp2 = Math.cos(appLong);
        // atan2 times 12/pi gives hours in (-12, 12], which the next step shifts into [0, 24).
        double rightAsc = HOURS_PER_RADIAN * Math.atan2(cosObliquity * tmp1, tmp2);

        if (rightAsc < 0.0) 
        	rightAsc += 24;
        
        // Right ascension minus the sun's mean right ascension is the equation of time; adding
        // lngHours and offset gives the local clock time of transit.
        double transit = rightAsc-raRate * eqt-eotBase+lngHours+offset;
        double decl = Math.asin(sinObliquity * tmp1);

        if(transit < 0.0) 
        	transit += 24;
        
        if (transit > 24.0) 
        	transit -= 24;
        
     	// Stored as a side effect for getTimesTable: the sun's zenith at noon, from the latitude
     	// minus the declination.
     	noonZenith = Math.abs(latitude-decl);

        return transit;
    }

    private double computeAngleTime(int d, double ang, double timeTarget) {
        double lngHours = -longitude * HOURS_PER_RADIAN;
        // timeTarget is an approximate hour; it sets the instant at which the sun's position is
        // evaluated and, below, whether the morning or evening solution is taken.
        double eqt = d+(timeTarget + lngHours)/24.0;
        double angle = meanAnomaly + anomalyRate * eqt;
        double appLong = perigeeLongitude+angle+eccentricityTerm1 * Math.sin(angle)+eccentricityTerm2 * Math.sin(2.0 * angle);
        double tmp1 = Math.sin(appLong);
        double tmp2 = Math.cos(appLong);
        double rightAsc = HOURS_PER_RADIAN * Math.atan2(cosObliquity*tmp1, tmp2);

        if (rightAsc < 0.0) 
        	rightAsc += 24;
        
        double sinDecl = sinObliquity*tmp1;
        // Solves for the hour angle H: cos H = (cos z - sin(decl) sin(lat)) / (cos(decl)
        // cos(lat)), with sqrt(1 - sin^2) standing for cos(decl).
        double cos = (Math.cos(ang) - sinDecl * Math.sin(latitude)) / (Math.sqrt(1.0 - sinDecl * sinDecl) * Math.cos(latitude));

        // The sun never reaches this angle on that day.
        if (Math.abs(cos) > 1.0) 
        	return 10000000;
         
        double tmp = HOURS_PER_RADIAN * Math.acos(cos);

        // Morning events lie before transit, so H hours is taken as 24-H; for H = 6, this gives
        // 18, which after the later wrap means six hours before noon.
        if (timeTarget < 12.0) 
        	tmp = 24-tmp;
        
        double transit = tmp+rightAsc - raRate * eqt - eotBase+lngHours+offset;

        if (transit < 0.0) 
        	transit += 24.0;
        
        if (transit > 24.0) 
        	transit -= 24.0;

        return transit;
    }
   
    /**
     * Initial great-circle bearing from the current location to the default coordinates, in
     * radians from north, positive when dx is positive.
     */
    private double computeQibla() {
    	double dx = DEFAULT_LONGITUDE - longitude;

    	return Math.atan2(Math.sin(dx),
    	 	Math.cos(latitude) * Math.tan(DEFAULT_LATITUDE) -
    	 	Math.sin(latitude) * Math.cos(dx));
    }

    private String formatDirection(double val) {
    	double value = toDegrees(val);
        // Negative bearings take the letter at index 1 of the base class's directions, and the
        // others take index 0.
        char c = value<0 ? SalahCalculatorBase.directions[1] : SalahCalculatorBase.directions[0];
        
        value = Math.abs(value);
        int h = (int)value;
        // Minutes are rounded, and 60 carries into the degrees, so 45.9999 degrees shows as 46°
        // 0'.
        int m = (int)(60.0 * (value-(int)value)+0.5);
        
        if (m>=60) {
        	m = 0;
        	h++;
        }
        
        return h+"° "+m+"' "+c; 
    }

    /**
     * Minutes are truncated, not rounded, so 5.999 h becomes 5 h 59 m.
     */
    private String formatHours(double value) {
        int h = (int)value;
        int m = (int)((value - h)*60);
        
        return formatTime(h, m);
    }

    protected String formatHijriDate(boolean shortFormat) {
        Calendar da = null;
        
        if (hijriAdjustment != 0) {
        	// A clone is shifted by hijriAdjustment days so the shared calendar keeps its date.
        	da = (Calendar)calendar.clone();
        	da.add(Calendar.DAY_OF_YEAR, hijriAdjustment);
        }

        int m = (da==null?getMonth():(1+da.get(Calendar.MONTH)));
        int d = (da==null?getDay():da.get(Calendar.DAY_OF_MONTH));
        int y = (da==null?getYear():da.get(Calendar.YEAR));

        double jd = toJulianDay(y, m, d, 0.0);
        // 12.3685 lunations per year
        long k = (long)(0.6+(y + (int)(m-0.5)/12.0 + d/365.0 - 1900)*12.3685);

        double jt;

        do {
            jt = computeNewMoon(k--);
        } while (jt>jd) ;
        k++;
        // After subtracting 1048, k = 0 is month 1 of year 1405. For k = -1, integer division
        // gives Hy 1405 and Hm 0, which the next step corrects to month 12 of 1404.
        k = k - 1048;
 
        int Hy = (int)(1405 + k/12);
        int Hm = (int)(((long)k % 12)+1);
        
        if (k != 0 && Hm<=0) {
        	Hm+=12;
        	Hy--;
        }
        
        // Years at or below zero are shifted down by one, so year 0 is skipped.
        if (Hy <= 0)
        	Hy--;

        double result = jd - jt;

        // The day of the month is 1 when jd falls less than a day after that new moon.
        int rd = (int)(result + 1.0);

        return (shortFormat)?(rd+"."+Hm+"."+Hy) : (rd+" "+SalahCalculatorBase.hijriMonths[Hm-1]+" "+Hy);
    }

    private double computeMoonPhase(long proxim, int ph) {
        // k is the lunation plus a quarter per phase step; t is in Julian centuries, since there
        // are 1236.85 lunations per century.
        double k = proxim+ph/4.0;
        double t = k / 1236.85;
        double t2 = t * t;
        double t3 = t2 * t;
        // Mean date of mean phase
        double pha = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3 + 0.00033 * Math.sin(toRadians(166.56 + 132.87 * t - 0.009173 * t2));

        double sun = toRadians(359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3);

        double moo = toRadians(306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3);

        double ln = toRadians(2)* (21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3);

        double capint;

        // Phases 0 and 2 share one periodic series; phases 1 and 3 use another with
        // opposite-signed extra terms. Any other phase value throws.
        if (ph == 0 || ph == 2) {
            capint = (0.1734 - 0.000393 * t) * Math.sin(sun) + 0.0021 * Math.sin(2 * sun) - 0.4068 * Math.sin(moo) + 0.0161 * Math.sin(2 * moo) - 0.0004 * Math.sin(3 * moo) +  0.0104 * Math.sin(ln) - 0.0051 * Math.sin(sun+moo) -  0.0074 * Math.sin(sun-moo) + 0.0004 * Math.sin(ln+sun) - 0.0004 * Math.sin(ln-sun) -  0.0006 * Math.sin(ln+moo) + 0.0010 * Math.sin(ln-moo) +  0.0005 * Math.sin(sun+2*moo);
        } else if (ph == 1 || ph == 3) {
            double corr = (0.1721 - 0.0004 * t) * Math.sin(sun) + 0.0021 * Math.sin(2 * sun) - 0.6280 * Math.sin(moo) + 0.0089 * Math.sin(2 * moo) - 0.0004 * Math.sin(3 * moo) + 0.0079 * Math.sin(ln) - 0.0119 * Math.sin(sun+moo) -  0.0047 * Math.sin(sun-moo) + 0.0003 * Math.sin(ln+sun) -  0.0004 * Math.sin(ln-sun) -  0.0006 * Math.sin(ln+moo) + 0.0021 * Math.sin(ln-moo) +  0.0003 * Math.sin(sun+2 * moo) + 0.0004 * Math.sin(sun-2 * moo) -  0.0003 * Math.sin(2 * sun+moo);
            capint = ph==1 ? (corr + 0.0028 - 0.0004 * Math.cos(sun) + 0.0003 * Math.cos(moo)) : (corr - 0.0028 + 0.0004 * Math.cos(sun) - 0.0003 * Math.cos(moo)); 
        } else
            throw new ArithmeticException("tmoonphase: illegal phase number");

		// The last term is a minutes correction, turned into days by dividing by 1440.
		return pha + (capint - (0.41 + 1.2053 * t + 0.4992 * t2) / 1440);
    }

    private double computeNewMoon(long proxim) {
    	double e = computeMoonPhase(proxim, 0);
    	// Julian days start at noon, so a fraction of 0.5 is midnight. A fraction of 0.5 or less
    	// adds a day, as does one more than 3 hours past midnight: 0.6 gives 2.4+3 = 5.4, which
    	// keeps e, while 0.7 gives 7.8, which adds a day.
    	double tmp = (long)e;
    	tmp = e - tmp;

    	if (tmp<=0.5)
    		return e+1;
    	else if ((tmp-0.5) * 24 + 3 > SIX)
    		return e+1;
    	else
    		return e;
    }

    private double toJulianDay(int y, int m, int d, double h) {
        // Negative years are shifted up by one, so 1 BC maps to year 0 of the arithmetic below.
        if (y < 0) 
        	y++;
        
        long y2, m2, i;

    	// January and February count as months 13 and 14 of the previous year.
    	if (m > 2) {
    		y2 = y; 
    		m2 = m;
    	} else {
    		y2 = y - 1;
    		m2 = m + 12;
    	} 

        double jd = y2 * 365.25;

        if (y2 < 1) 
        	jd-=0.75;

        // For 2000-01-01, this gives 730134 + 428 + 1 + 1720994.5 = 2451557.5, and the Gregorian
        // step (i = 19) adds 2 - 19 + 4, for 2451544.5.
        jd = (long)jd + (long)(30.6001 * (m2 + 1))+d+h+1720994.5;

        if (y + 0.01 * m + 0.0001 * (d+h) >= 1582.1015) {  // 15 / 10 / 1582 = Gregorian calendar
            i = (long)(0.01 * y2);
            jd = jd + 2.0 - i + (long)(0.25 * i);
        } 
        
        return jd;
    }

    // Gregorian date of the given Hijri year, month and day offset.
    public Date hijriToDate(int hHijra, int hMonth, int hDay) {
        // Builds the lunation index by reversing formatHijriDate's mapping, then adds hDay as
        // whole days to that new moon.
        if (hHijra < 0) 
            hHijra++;

        double e = computeNewMoon(hMonth + 1 + hHijra * 12 - HIJRI_EPOCH_OFFSET + 1048L);
        e=e+ hDay;

        return julianToDate(e);
    }

    private Date julianToDate(double jd) {
        // Integer part of the JD
        long i = (long)(jd+68569.0);
        long c = (4 * i)/146097;
  
        i = i - (146097 * c+3) / 4;
        
        long y = (4000 * (i+1)) / 1461001; 
        
        i = i - (1461 * y)/4+31;
        
        long   m = (80 * i)/2447;
        int    d = (int)(i-(2447 * m)/80);
        
        i = m / 11;

        // b is the month from 1 to 12, and GregorianCalendar takes zero-based months, hence b-1.
        int    b = (int)(m + 2 - (12 * i));
        int    h = (int)(100 * (c-49)+y+i);

        // Create a gregorian calendar date from the day
        return new GregorianCalendar(h, b-1, d).getTime();
    }

    // ---------------------------------------------------------------------------------
    // LOW LEVEL UTIL METHODS 
    // ---------------------------------------------------------------------------------
    private static double dmsToDegrees(long degs, int mins, double secs) {
        // Degrees, minutes and seconds combine into decimal degrees, so 23, 27 and 8.26 give about
        // 23.4523.
        return degs + mins/ 60.0 + secs / 3600.0;
    }

    private static double dmsToDegreesInt(int degs, int mins, double secs) {
        return degs + mins / 60.0 + secs / 3600.0;
    }

    private static double wrapRange(double value, double range) {
        // The result lies in [0, range) even for negative input: -30 with range 360 gives 330.
        return value-Math.floor(value / range)*range;
    }

	public static double toRadians(double ang) {
		return ang / 180.0 * Math.PI;
	}

	public static double toDegrees(double val) {
		return val * 180.0 / Math.PI;
	}


}
