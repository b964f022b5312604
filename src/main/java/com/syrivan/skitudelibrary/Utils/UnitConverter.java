/*
 * Turns raw meter and meter-per-second values into locale-formatted display text paired with a
 * unit suffix, choosing metric or imperial output from a unit-system string; it also converts
 * Celsius to Fahrenheit and dp to px and back. Each public getter multiplies by a fixed
 * coefficient, rounds to either a whole number or two decimals, then passes the text through
 * setThousandsSeparator for digit grouping. Only static constants are shared, so calls need no
 * order.
 */
package com.syrivan.skitudelibrary.Utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class UnitConverter {

	private static final double METERS_TO_YARDS_COEFFICIENT = 1.0936133;
	private static final double METERS_TO_FEET_COEFFICIENT = 3.28083990; 
	private static final double METERS_TO_KILOMETERS_COEFFICIENT = 0.001;
	private static final double METERS_TO_MILES_COEFFICIENT = 0.000621371192;
	private static final double METERS_PER_SECOND_TO_MILES_PER_HOUR_COEFFICIENT = 2.23693629;
	private static final double METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR_COEFFICIENT = 3.6;
	
	/**
	 * The getters only test equality with UNIT_TYPE_IMPERIAL; any other string, the temperature
	 * constants included, takes the metric branch, and a null system string throws
	 * NullPointerException.
	 */
	public static final String UNIT_TYPE_METRIC = "metric";
	public static final String UNIT_TYPE_IMPERIAL = "imperial";
	public static final String UNIT_TYPE_CELSIUS = "celsius";
	public static final String UNIT_TYPE_FAHRENHEIT = "fahrenheit";

	public static String celsius2farenheit(double c) {
	    // Adding 0.5 before the int cast rounds non-negative results to the nearest degree: 21 °C
	    // gives 69.8 + 0.5 = 70.3, shown as "70 ºF".
	    Integer f= (int) (1.8 * c + 32 + 0.5);
	    return f+" ºF";
	  }
	
	public static Pair<String,String> getDistanceWithCurrentUnitSystem(double meters, String currentUnitSystem){
		if(currentUnitSystem.equals(UNIT_TYPE_IMPERIAL)){
			double yards = metersToYards(meters);
			//if > 500 yards show miles
			if(yards > 500.0){
				double miles = metersToMiles(meters);
				String milesString;
				// Singular only strictly between 1.0 and 1.1, so exactly 1.00 still reads "
				// miles".
				if(miles > 1.0 && miles < 1.1){
					milesString = " mile";
				}else{
					milesString = " miles";
				}
				return new Pair<String,String>(setThousandsSeparator(String.valueOf(getFormattedDistanceWithTwoDecimals(miles))), milesString);
			}else{
				
				double feets = metersToFeet(meters);
				//if < 300 feet show feet
				if(feets < 300.0){
					return new Pair<String,String>(setThousandsSeparator(String.valueOf(getDistanceWithNoDecimals(feets))), " ft");
				}else{
					//show yards
					return new Pair<String,String>(setThousandsSeparator(String.valueOf(getDistanceWithNoDecimals(yards))), " yds");
				}
			}
		}else{
			double kilometers = metersToKilometers(meters);
			// Strictly greater than 1 km is needed: 1500 m gives "1.50 km" in a US locale, while
			// exactly 1000 m gives "1,000 m".
			if(kilometers > 1.0){
				return new Pair<String,String>(setThousandsSeparator(String.valueOf(getFormattedDistanceWithTwoDecimals(kilometers))), " km");
			}else{
				return new Pair<String,String>(setThousandsSeparator(String.valueOf(getDistanceWithNoDecimals(meters))), " m");
			}
		}
	}

	public static Pair<String,String> getSkiableDropWithCurrentUnitSystem(double meters, String currentUnitSystem){
		if(currentUnitSystem.equals(UNIT_TYPE_IMPERIAL)){
			double feets = metersToFeet(meters);
			return new Pair<String,String>(setThousandsSeparator(String.valueOf(getDistanceWithNoDecimals(feets))), " ft");
		}else{
			return new Pair<String,String>(setThousandsSeparator(String.valueOf(getDistanceWithNoDecimals(meters))), " m");
		}
	}

	/**
	 * The argument is read as meters per second: 10 gives "22.37 mph" or "36.00 km/h" in a US
	 * locale.
	 */
	public static Pair<String,String> getSpeedWithCurrentUnitSystem(double meters, String currentUnitSystem){
		if(currentUnitSystem.equals(UNIT_TYPE_IMPERIAL)){
			double speed = metersPerSecondToMilesPerHour(meters);
			return new Pair<String,String>(setThousandsSeparator(String.valueOf(getFormattedDistanceWithTwoDecimals(speed))), " mph");
		}else{
			double speed = metersPerSecondToKilometersPerHour(meters);
			return new Pair<String,String>(setThousandsSeparator(String.valueOf(getFormattedDistanceWithTwoDecimals(speed))), " km/h");
		}
		
	}
	
	//Convert meters to yards
	private static double metersToYards(double meters){
		return meters * METERS_TO_YARDS_COEFFICIENT;
	}
		
	//Convert meters to feets
	private static double metersToFeet(double meters){
		return meters * METERS_TO_FEET_COEFFICIENT;
	}
	 //Convert meters to kilometers
	private static double metersToKilometers(double meters){
		return meters * METERS_TO_KILOMETERS_COEFFICIENT;
	}
	 //Convert meters to miles
	private static double metersToMiles(double meters){
		return meters * METERS_TO_MILES_COEFFICIENT;
	}

	private static double metersPerSecondToMilesPerHour(double metersPerSecond){
		return metersPerSecond * METERS_PER_SECOND_TO_MILES_PER_HOUR_COEFFICIENT;
	}

	private static double metersPerSecondToKilometersPerHour(double metersPerSecond){
		return metersPerSecond * METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR_COEFFICIENT;
	}

 	//Format to 2 decimals
 	private static String getFormattedDistanceWithTwoDecimals(double distance){
		// Always two decimals, rounded half up, with the default locale's marks: 1234.5 becomes
		// "1,234.50" in a US locale or "1.234,50" in a German one, and such grouped text matches
		// no pattern in setThousandsSeparator, so it passes through unchanged.
		DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
		df.setRoundingMode(RoundingMode.HALF_UP);
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		String formattedDistance = df.format(distance);

		return formattedDistance;
	}

	private static int getDistanceWithNoDecimals(double distance){
		//Point five roundup
		return (int) (Math.rint(distance * 10.0)/10.0 + 0.5);
	}
	
	//Convert dip to pixel
	public static int dpToPx(int dp, Resources resources) {
	    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	    // The cast truncates: 10 dp at density 2.625 is 26.25, giving 26 px.
	    int px = (int) (dp * displayMetrics.density);       
	    return px;
	}
	//Convert pixel to dip
	public static int pxToDp(int px, Resources resources) {
	    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	    // Also truncates: 27 px at density 2.625 is 10.29, giving 10 dp.
	    int dp = (int) (px / displayMetrics.density);       
	    return dp;
	}
	
	/**
	 * After removing ASCII spaces, plain integers are grouped ("1234" becomes "1,234"), and
	 * two-decimal strings with either a comma or a dot are normalised and grouped ("1234,50"
	 * becomes "1,234.50" in a US locale); any other shape is returned without spaces. Only
	 * UnknownFormatConversionException is caught, so parse exceptions propagate.
	 */
	public static String setThousandsSeparator(String value){
	    String formattedNumber = value;
	    try{
	        formattedNumber = value.replaceAll(" ","");
	        if(formattedNumber.matches("^[+-]?\\d+$")){
	            formattedNumber = String.format(Locale.getDefault(),"%,d",Integer.parseInt(formattedNumber));
	        }else{
	            if(formattedNumber.matches("^\\d+,\\d{2}$")){
	                formattedNumber = formattedNumber.replace(",",".");
	                formattedNumber = String.format(Locale.getDefault(),"%,.2f",Float.parseFloat(formattedNumber));
	            }else{
	                if(formattedNumber.matches("^\\d+\\.\\d{2}$")){
	                    formattedNumber = String.format(Locale.getDefault(),"%,.2f",Float.parseFloat(formattedNumber));
	                }
	            }
	        }
	    }catch (UnknownFormatConversionException e){
	        e.printStackTrace();
	    }
	    return formattedNumber;
	}

}
