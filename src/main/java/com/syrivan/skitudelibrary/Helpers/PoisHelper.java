/*
 * Normalizes point-of-interest names and fills an installation item's difficulty colour resource,
 * text resource and letter code from a difficulty value. The difficulty mapping first reads a
 * style string from the realtime database helper singleton. It then picks one of three tables,
 * each translating the same named or numeric levels into different resources. The item passed in
 * is mutated and also returned.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;

import com.syrivan.skitudelibrary.Databases.DataBaseHelperBratadexRTDATA;
import com.syrivan.skitudelibrary.POIs.InstalationItem;
import com.syrivan.skitudelibrary.R;

import java.util.Locale;

/**
 * Stateless helper; both methods are static and keep no fields.
 */
public class PoisHelper {




    /**
     * Trims the name and upper-cases its first character with US locale rules, so the result does
     * not vary with the device language; null becomes an empty string. For example " gondola "
     * becomes "Gondola", while a one-character name such as "b" is only trimmed and keeps its case
     * because of the length check.
     */
    public static String setPoiName( String poiName) {
        if(poiName == null) {
            poiName = "";
        }else{
            poiName = poiName.trim();
            if (poiName.length() >= 2) {
                poiName = poiName.substring(0, 1).toUpperCase(Locale.US) + poiName.substring(1);
            }
        }

        return poiName;
    }

    /**
     * Named and numeric levels are treated alike: "novice" or "0", "easy" or "1", "intermediate"
     * or "2", and "expert", "advanced" or "3"; "freeride" has no numeric alias. A value matching
     * none of these leaves the item's three difficulty fields as they were.
     */
    public static InstalationItem setInstalationDifficultyParams(String instalationDifficulty, InstalationItem aInstalationItem, Context context) {
        // The style is read on each call through the singleton helper; any value other than the
        // two literals tested below falls through to the default table.
        DataBaseHelperBratadexRTDATA aDataBaseHelperBratadexRTDATA = DataBaseHelperBratadexRTDATA.getInstance(context);
        String style = aDataBaseHelperBratadexRTDATA.getDifficultyStyle();

        // In this table the text labels sit one step above the raw level: "easy"/"1" gets the
        // intermediate text with blue, and "intermediate"/"2" gets the hard text. Levels "2" and
        // "3" share the black colour and differ only in text and letter code.
        if(style.equals("usa_style")){
            if (instalationDifficulty.equals("novice") || instalationDifficulty.equals("0")) {
                aInstalationItem.setDifficultyColorKey(R.color.green_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_LUSA_easy);
                aInstalationItem.setDifficultyLetterCode("v");
            }else if (instalationDifficulty.equals("easy")|| instalationDifficulty.equals("1"))  {
                aInstalationItem.setDifficultyColorKey(R.color.blue_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_LUSA_intermediate);
                aInstalationItem.setDifficultyLetterCode("_bluesquare");
            }else if (instalationDifficulty.equals("intermediate")|| instalationDifficulty.equals("2"))  {
                aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_LUSA_hard);
                aInstalationItem.setDifficultyLetterCode("_blackrhomb");
            }else if (instalationDifficulty.equals("freeride"))  {
                aInstalationItem.setDifficultyColorKey(R.color.freeride_slope);
                aInstalationItem.setDifficultyTextKey(R.string.freeride);
                aInstalationItem.setDifficultyLetterCode("f");
            }else if (instalationDifficulty.equals("expert")|| instalationDifficulty.equals("advanced") || instalationDifficulty.equals("3"))  {
                aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_LUSA_very_hard);
                aInstalationItem.setDifficultyLetterCode("_blackdoblerhomb");
            }

        }else if(style.equals("international_style")){
            // This table starts at blue rather than green, so novice is blue, easy is red, and
            // intermediate and expert are both black, told apart only by text key and letter code.
            if (instalationDifficulty.equals("novice") || instalationDifficulty.equals("0")) {
                aInstalationItem.setDifficultyColorKey(R.color.blue_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_L_easy);
                aInstalationItem.setDifficultyLetterCode("a");
            }else if (instalationDifficulty.equals("easy")|| instalationDifficulty.equals("1"))  {
                aInstalationItem.setDifficultyColorKey(R.color.red_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_L_intermediate);
                aInstalationItem.setDifficultyLetterCode("r");

            }else if (instalationDifficulty.equals("intermediate")|| instalationDifficulty.equals("2"))  {
                aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_L_hard);
                aInstalationItem.setDifficultyLetterCode("n");

            }else if (instalationDifficulty.equals("freeride"))  {
                aInstalationItem.setDifficultyColorKey(R.color.freeride_slope);
                aInstalationItem.setDifficultyTextKey(R.string.freeride);
                aInstalationItem.setDifficultyLetterCode("f");
            }else if (instalationDifficulty.equals("expert")|| instalationDifficulty.equals("advanced")|| instalationDifficulty.equals("3"))  {
                aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                aInstalationItem.setDifficultyTextKey(R.string.SN_L_very_hard);
                aInstalationItem.setDifficultyLetterCode("_blackrhomb");
            }

        }else{
            // Of the three tables, only the default one checks for a null difficulty. It assigns
            // green, blue, red and black in level order and uses the international text keys.
            if (instalationDifficulty != null) {
                if (instalationDifficulty.equals("novice") || instalationDifficulty.equals("0")) {
                    aInstalationItem.setDifficultyColorKey(R.color.green_slope);
                    aInstalationItem.setDifficultyTextKey(R.string.SN_L_easy);
                    aInstalationItem.setDifficultyLetterCode("v");
                }else if (instalationDifficulty.equals("easy")|| instalationDifficulty.equals("1"))  {
                    aInstalationItem.setDifficultyColorKey(R.color.blue_slope);
                    aInstalationItem.setDifficultyTextKey(R.string.SN_L_intermediate);
                    aInstalationItem.setDifficultyLetterCode("a");
                }else if (instalationDifficulty.equals("intermediate")|| instalationDifficulty.equals("2"))  {
                    aInstalationItem.setDifficultyColorKey(R.color.red_slope);
                    aInstalationItem.setDifficultyTextKey(R.string.SN_L_hard);
                    aInstalationItem.setDifficultyLetterCode("r");
                }else if (instalationDifficulty.equals("freeride"))  {
                    aInstalationItem.setDifficultyColorKey(R.color.freeride_slope);
                    aInstalationItem.setDifficultyTextKey(R.string.freeride);
                    aInstalationItem.setDifficultyLetterCode("f");
                }else if (instalationDifficulty.equals("expert")|| instalationDifficulty.equals("advanced")|| instalationDifficulty.equals("3"))  {
                    aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                    aInstalationItem.setDifficultyTextKey(R.string.SN_L_very_hard);
                    aInstalationItem.setDifficultyLetterCode("n");
                }
            } else {
                // A null difficulty still sets all three fields: the black colour, a text key of 0
                // rather than a resource id, and the literal string "null" as the letter code.
                aInstalationItem.setDifficultyColorKey(R.color.black_slope);
                aInstalationItem.setDifficultyTextKey(0);
                aInstalationItem.setDifficultyLetterCode("null");
            }
        }


        // Returns the very object it received, with its fields changed in place.
        return aInstalationItem;

    }
}
