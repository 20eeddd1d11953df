/*
 * Holds the inputs and results of a bridge and highway network analysis with no logic of its own:
 * connection settings, file names, per-bridge and per-link arrays, counts and TSTT values. Every
 * field has a plain getter and setter that do no validation, so any value, including null, is
 * accepted. Arrays are stored and returned by reference, so the caller and this object share the
 * same array. The fields are package-private, so code in the same package can also read or write
 * them directly.
 */
package ncsa.maeviz.dtavista.tasks;

public class HighwayNetworkData {
	/**
	 * These connection fields are stored only; nothing in this class opens a connection with them.
	 */
	String [ ]        _fileNames;
	String            _url;
	String            _userID;
	String            _passwd;
	String            _dbName;
	String            _dbnameShort;
	double            postEQ_tstt;
        double            postEQ_tstt_Std;
	/**
	 * A four-dimensional array whose shape is not checked, so its layout is set only by the code
	 * that fills it.
	 */
	double [ ][ ][ ][ ] _fragilityArray;
	double [ ][ ]     _dmFuncRelationships;
	double [ ][ ]     _GM_ch;
	int [ ][ ]        _bridgeDataInt;
	double [ ][ ]     _bridgeDataDou;
	
	double [ ][ ]     _p_dm_asbuilt;
	double [ ][ ]     _p_dm_being_asbuilt;
	double [ ][ ]     _p_dm_cu_asbuilt;	
	double [ ][ ]     _capacity_asbuilt;
	int    []         _link_Nlanes;
	double []         _link_capacity;
	
	/**
	 * Kept separately from the arrays, so it is not synchronised with the lengths of the per-link
	 * arrays.
	 */
	int                _numLink;
	
	int                _sampleingTechnique;
	int                _numberSimulations;
	int                _numBridge;
	int                _analysisDay;
	/**
	 * The pre value is a single number, while the post value has a companion _Std field set
	 * through its own setter.
	 */
	double             _preEQtstt;
	
	public void setPostEQtstt(double value){
		postEQ_tstt = value;
	}
	public double getPostEQtstt(){
		return postEQ_tstt;
	}
	public void setPostEQtstt_std(double value){
		postEQ_tstt_Std = value;
	}
	public double getPostEQtstt_std(){
    		return postEQ_tstt_Std;
    	}

	public void setNumLink(int value){
    		_numLink = value;
    	}
    	public int getNumLink(){
    		return _numLink;
    	}
	
	public void setAnalysisDay(int value){
		_analysisDay = value;
	}
	public int getAnalysisDay(){
		return _analysisDay;
	}

	/**
	 * Stores the caller's array itself, so later changes to it by the caller show up through
	 * getCapacityAsBuilt.
	 */
	public void setCapacityAsBuilt(double [ ][ ] value){
		_capacity_asbuilt = value;
	}
	public double [ ][ ] getCapacityAsBuilt(){
		return _capacity_asbuilt;
	}
	
	public void setProbDmAsBuilt(double [ ][ ] value){
    		_p_dm_asbuilt = value;
    	}
    	public double [ ][ ] getProbDmAsBuilt(){
    		return _p_dm_asbuilt;
    	}
    	
    	public void setGM_ch(double [ ][ ] value){
    		_GM_ch = value;
    	}
    	public double [ ][ ] getGM_ch(){
    		return _GM_ch;
    	}


	public void setProbDmBeingAsBuilt(double [ ][ ] value){
    		_p_dm_being_asbuilt = value;
    	}
    	public double [ ][ ] getProbDmBeingAsBuilt(){
    		return _p_dm_being_asbuilt;
    	}
    	
	public void setProbDmCuAsBuilt(double [ ][ ] value){
    		_p_dm_cu_asbuilt = value;
    	}
    	public double [ ][ ] getProbDmCuAsBuilt(){
    		return _p_dm_cu_asbuilt;
    	}
    	
	public void setBridgeDataInt(int [ ][ ] value){
    		_bridgeDataInt = value;
    	}
    	public int [ ][ ] getBridgeDataInt(){
    		return _bridgeDataInt;
    	}
	public void setBridgeDataDou(double [ ][ ] value){
    		_bridgeDataDou = value;
    	}
    	public double [ ][ ] getBridgeDataDou(){
    		return _bridgeDataDou;
    	}
    	
	public void setFragilityParameter(double [ ][ ][ ][ ] value){
    		_fragilityArray = value;
    	}
    	public double [ ][ ][ ][ ] getFragilityParameter(){
    		return _fragilityArray;
    	}
    	
	public void setDmFunc(double [ ][ ] value){
    		_dmFuncRelationships = value;
    	}
    	public double [ ][ ] getDmFunc(){
    		return _dmFuncRelationships;
    	}
	public void setNumBridge(int value){
    		_numBridge = value;
    	}
    	public int getNumBridge(){
    		return _numBridge;
    	}
    	
	public void setfileNames(String [ ] value){
    		_fileNames = value;
    	}
    	public String [ ] getfileNames(){
    		return _fileNames;
    	}
    	
	public void setPreEQtstt(double value){
    		_preEQtstt = value;
    	}
    	public double getPreEQtstt(){
    		return _preEQtstt;
    	}

	public void setUrl(String value){
    		_url = value;
    	}
    	public String getUrl(){
    		return _url;
    	}

	public void setUserID(String value){
    		_userID = value;
    	}
    	public String getUserID(){
    		return _userID;
    	}

	public void setPassWord(String value){
    		_passwd = value;
    	}
    	public String getPassWord(){
    		return _passwd;
    	}

	public void setdbName(String value){
    		_dbName = value;
    	}
    	public String getdbName(){
    		return _dbName;
    	}

	public void setdbNameShort(String value){
    		_dbnameShort = value;
    	}
    	public String getdbNameshort(){
    		return _dbnameShort;
    	}


	public void setSampleTech(int value){
    		_sampleingTechnique = value;
    	}
    	public int getSampleTech(){
    		return _sampleingTechnique;
    	}

	public void setNsimulation(int value){
    		_numberSimulations = value;
    	}
    	public int getNsimulation(){
    		return _numberSimulations;
    	}
    	
    	/**
    	 * The lanes and capacity arrays are set independently; their lengths are not checked
    	 * against each other or against _numLink.
    	 */
    	public void setLinkLanes(int [] value){
    		_link_Nlanes = value;
    	}
    	public int [ ] getLinkLanes(){
    		return _link_Nlanes;
    	}
    	
    	public void setLinkCapacity(double [] value){
		_link_capacity = value;
	}
    	public double[ ] getLinkCapacity(){
    		return _link_capacity;
    	}
}
