/*
 * Maps the supported languages to numeric database ids (18, 48, 193, 195) and to text codes; the
 * neutral codes put both Chinese variants under the single code ZH-CN.
 */
package beltaBex;

/***********************************************************************************************************************
 * Class Name : EsslLanguageInfo 
 * Purpose : Encapsulate languages details
**********************************************************************************************************************/
public class EsslLanguageInfo extends EsslObject 
{
    public static int DB_LANGUAGEID_ARABIC_SAUDIARABIA = 18;
    
    /**
     * EsslDataStructure's list constructor without a language argument passes this id as its
     * default.
     */
    public static int DB_LANGUAGEID_ENGLISH = 48;
    
    public static int DB_LANGUAGEID_CHINESE_TRADITIONAL = 193;
    
    public static int DB_LANGUAGEID_CHINESE_SIMPLIFIED = 195;
    
    public static String DB_LANGUAGEVALUE_ARABIC_SAUDIARABIA = "AR-SA";
    
    public static String DB_LANGUAGEVALUE_ENGLISH = "";
    
    public static String  DB_LANGUAGEVALUE_CHINESE_TRADITIONAL = "ZH-CHT";
    
    public static String DB_LANGUAGEVALUE_CHINESE_SIMPLIFIED = "ZH-CHS";
    
    public static String DB_LANGUAGENEUTRALVALUE_ARABIC = "AR-SA";
    
    public static String DB_LANGUAGENEUTRALVALUE_ENLGISH = "EN-US";
    
    public static String DB_LANGUAGENEUTRALVALUE_CHINESE = "ZH-CN";
}
