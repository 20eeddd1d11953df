/*
 * Abstract base for style applicators that holds the VTK prop being styled and a map from feature
 * ID to geometry index for subclasses to use.
 */
package ncsa.gis.vtk;

import java.util.Map;

import ncsa.gis.style.StyleApplicator;

import vtk.vtkProp;

public abstract class VTKStyleApplicator implements StyleApplicator {

	protected vtkProp actor;
	protected Map<String, Integer> featureToGeom;
	
	public vtkProp getActor(){
		return actor;
	}
	
	public void setActor(vtkProp actor){
		this.actor = actor;
	}
	
	public void setMap(Map<String, Integer> map){
		this.featureToGeom = map;
	}

}
