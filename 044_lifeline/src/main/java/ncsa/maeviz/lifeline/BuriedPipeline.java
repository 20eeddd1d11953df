/*
 * Declares shared string keys that name the columns and attributes of buried pipeline data, so
 * that code reading or writing pipe tables uses one spelling for each key.
 */
package ncsa.maeviz.lifeline;

public interface BuriedPipeline {
	
	/**
	 * Fields in an interface are implicitly public, static and final, so each key here is a
	 * compile-time constant.
	 */
	public static final String HAZUS_PIPE_CLASS_COL = "pipelinesc";
	public static final String MAEVIZ_PIPE_CLASS_COL = "pipetype";
	public static final String UNIFORM_PIPE_CLASS_COL = "pipeclass";

	public static final String PIPE_REPAIR_RATE_COL = "repairrate";
	public static final String PIPE_BREAK_RATE_COL = "breakrate";
	public static final String PIPE_FAIL_PROB_COL = "failprob";
	public static final String PIPE_SIZE_COL = "diameter";

	public static final String FRAGILITY_ID = "frag_id";
	public static final String HAZARD_TYPE = "hazardtype";
	public static final String HAZARD_VAL = "hazardval";
	
	public static final String REPAIRS_PER_KM = "repairspkm";
	public static final String PGD_REPAIRS = "pgdrepairs";
	public static final String PGV_REPAIRS = "pgvrepairs";
	
	public static final String FRAGILITY_RESULT_UNITS = "ResultUnits";
	public static final String HAZARD_UNITS = "hazardunit";
	
	public static final String LIQUEFACTION_FRAGILITY_KEY = "Liquefaction-Fragility-Key";

}
