package org.pelsano.cmcs.dsmgmt.search;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.pelsano.cmcs.dsmgmt.dsi.DSI;
import org.pelsano.cmcs.dsmgmt.dsi.DSIPool;
import org.pelsano.cmcs.dsmgmt.dsi.DSIProperty;
import org.pelsano.cmcs.dsmgmt.dsi.StatusException;
import org.pelsano.cmcs.dsmgmt.util.DAVResource;
import org.pelsano.cmcs.util.CMCSProperties;
import org.pelsano.cmcs.util.LoggerUtils;
import org.pelsano.cmcs.util.NSProperty;
import org.pelsano.cmcs.util.UrlUtils;

public class Search {


    public Search() {
    }


    /**
     * Borrows a pooled DSI connection for this user, runs the search on it and hands the
     * connection back to the pool once results are formatted. The token is passed on as its string
     * form.
     */
    public Vector run(String targetURL, String userID, Object authToken, Set returnProps, Hashtable query, int depth) throws StatusException {

	DSI dsiContext = DSIPool.getDSIPool().getConnection(targetURL, userID, authToken.toString());
	Logger log = LoggerUtils.getLogger(this);
	log.info("In Search::run - "+targetURL+" as "+userID+" just created dsi");
	Vector returnValue;
	try {
	    returnValue = runInDsiContext(targetURL, dsiContext, returnProps, query, depth);
	} finally {
	    DSIPool.getDSIPool().release(dsiContext);
	}
	return returnValue;
    }


    /**
     * Fetches metadata to the given depth, filters it by every query predicate and builds one
     * DAVResource per surviving resource. A resource must pass every query property to be kept.
     * Within one predicate, any of its values may match.
     */
    public Vector runInDsiContext(String targetURL, DSI dsiContext, Set returnProps, Hashtable query, int depth) throws StatusException {

        Logger log = LoggerUtils.getLogger(this);
        log.info("In Search::runInDSIContext - "+targetURL);

	CMCSProperties props = CMCSProperties.getCMCSProperties();
	// allprop in either the query or the return set switches off the per-name request list below.
	NSProperty allprop = props.getPropertyAsNSProperty("allprop");

        boolean requestAll = false;
        boolean returnAll = false;
        Set queryProps = query.keySet();

        // If the query ask for all values then query on all column names.
        if(queryProps.contains(allprop)) {
            requestAll = true;
        }
        // If the return data asks for all values then query on all column names, and return them all.
        if(returnProps.contains(allprop)) {
            requestAll = true;
            returnAll = true;
        }

        // create a vector containing the names of metadata we're going to request
        // from the DSI and build the vector (but only if we didn't ask for allprop)
	Vector requestProps = null;
	// When requestAll is set, requestProps stays null and is passed to getMetaData in place of a
	// name list.
	if (requestAll) {
            log.info("Using a null metadata request vector");
        } else {
            log.info("combining properties to create the metadata request vector");
	    // combine the property names from the query and the properties requested
	    HashSet combinedProps = new HashSet(queryProps);
	    combinedProps.addAll(returnProps);
            Vector additionalProps = new Vector();
	    Iterator combinedPropsIter = combinedProps.iterator();
	    while (combinedPropsIter.hasNext()) {
		NSProperty nextProp = (NSProperty)combinedPropsIter.next();
		// see if there are other properties we need
		// to request based on this property name
		Vector relatedProps = getRelatedProperties(nextProp);
		// Related names are collected apart from the loop and merged afterwards, so the iterator
		// over combinedProps is never changed while in use. For example, a hasspecies query adds
		// speciescas, speciesname and speciesformula to the request.
		additionalProps.addAll(relatedProps);
	    }
	    combinedProps.addAll(additionalProps);
	    requestProps = new Vector(combinedProps);
	}

	long start = System.currentTimeMillis();
        // get metadata from DSI
        Hashtable resourceMetadata = dsiContext.getMetaData(requestProps, depth);
	long end = System.currentTimeMillis();
	log.info("Back from getMetaData with "+resourceMetadata.size()+" entries to compare, duration in dsi = "+(end-start)+" ms\n");
	log.info("Starting query comparison\n");
	start = System.currentTimeMillis();

	// by this point resourceMetadata contains per resource (hashtable value)
	// the DSIProperties for the properties asked for (hashtable key).
	// We're going to iterate through the query here and compare the actual
	// values for the various resources against the query
	Iterator queryPropIter = queryProps.iterator();
	while (queryPropIter.hasNext()) {
	    NSProperty queryPropId = (NSProperty)queryPropIter.next();
	    QueryPredicate qp = (QueryPredicate)query.get(queryPropId);
	    // doCompare removes non-matching entries from the same table and returns it. Each pass
	    // therefore only sees resources that survived the earlier predicates. Passing true drops
	    // resources that have none of the queried properties.
	    resourceMetadata = doCompare(resourceMetadata, qp, true);
	}
	end = System.currentTimeMillis();
	log.info("Finished query comparison, search found "+
	    resourceMetadata.size()+" matches in "+ (end-start)+" ms\n");
	log.info("Starting result formatting\n");
	start = System.currentTimeMillis();
        Vector returnValue = formatResults(resourceMetadata, returnProps, returnAll, targetURL);
	end = System.currentTimeMillis();
	log.info("Finished result formatting, formatting "+resourceMetadata.size()+" matches took "+(end-start)+" ms\n");
	return returnValue;
    }


    private Vector formatResults(Hashtable resourceMetadata, Set returnProps, boolean returnAll, String targetURL) {
        // Build a vector of DAVResource objects, one per matching resource.
        Logger log = LoggerUtils.getLogger(this);
        log.info("In Search::formatResults - "+targetURL);

	// Result order is the Hashtable key order, not the order returned by the DSI.
	Vector returnValue = new Vector(resourceMetadata.size());
	CMCSProperties props = CMCSProperties.getCMCSProperties();
	NSProperty resourceURLID = props.getPropertyAsNSProperty("resourceurl");
	DAVResource resource = null;
	String server = UrlUtils.getServer(targetURL);

	// if the user asks for all metadata we need to provide
	// it to them.  So we iterate over the metadata we've
	// collected for the resources that have already passed
	// our tests and just travese that adding all the
	// metadata 
	if (returnAll) {
	    Enumeration resources = resourceMetadata.keys();
	    while (resources.hasMoreElements()) {
		resource = new DAVResource();
		String resourceURL = (String)resources.nextElement();
		Hashtable resourceProps = (Hashtable)(resourceMetadata.get(resourceURL));
		Iterator resourcePropsIter = resourceProps.keySet().iterator();
		while (resourcePropsIter.hasNext()) {
		    NSProperty propName = (NSProperty)resourcePropsIter.next();
		    DSIProperty prop = (DSIProperty)(resourceProps.get(propName));
		    try {
			// A property that fails to convert is logged and skipped, so one bad value does not
			// drop the whole resource.
			resource.putProperty(prop);
		    }
		    catch (Exception e) {
			log.info("error parsing property: "+propName+e.toString());
		    }
		}
		// set the server name for the resource
		resource.setServer(server);
		resource.put(resourceURLID, resourceURL);
		log.finer("returning resource value: "+resource.toString());
		returnValue.add(resource);
	    }
	} else {
	    // if the user doesn't ask for all metadata we need
	    // to provide only that data that they've asked for
	    // instead.  So we now traverse the returnProps vector
	    // to fetch whatever else we need from the hashtable
	    // we got back for each resource
	    Enumeration resources = resourceMetadata.keys();
	    while (resources.hasMoreElements()) {
		resource = new DAVResource();
		String resourceURL = (String)resources.nextElement();
		    Hashtable resourceProps = (Hashtable)(resourceMetadata.get(resourceURL));
		    Iterator returnPropsIter = returnProps.iterator();
		    while (returnPropsIter.hasNext()) {
			NSProperty propName = (NSProperty)returnPropsIter.next();
			// Requested names the resource lacks are skipped, so the resource is still returned
			// with fewer properties.
			DSIProperty prop = (DSIProperty)(resourceProps.get(propName));
			if (prop != null) {
			    try {
				log.info("adding property to DAVResource: "+propName);
				resource.putProperty(prop);
			    }
			    catch (Exception e) {
				log.info("error parsing property: "+propName+e.toString());
			    }
			}
		    }
		    // Server and resource URL are attached only when resourceurl was asked for; in the
		    // returnAll branch they are always attached.
		    if (returnProps.contains(resourceURLID)) {
			// set the server name for the resource
			resource.setServer(server);
			resource.put(resourceURLID, resourceURL);
		    }
		    log.finer("returning resource value: "+resource.toString());
		    returnValue.add(resource);
	    }
	}
	return returnValue;
    }


    /**
     * Keeps only resources whose value contains one of the query strings, ignoring case. For
     * example, query "CH4" matches a formula value holding "ch4". An empty query string matches
     * every value present. An empty value array matches nothing. Mutates and returns the table
     * passed in.
     */
    private Hashtable doCompare(Hashtable resourceMetadata, QueryPredicate qp, boolean propertyRequired) {

	Logger log = LoggerUtils.getLogger(this);
	log.info("In Search::doCompare");

	CMCSProperties props = CMCSProperties.getCMCSProperties();
	NSProperty allprop = props.getPropertyAsNSProperty("allprop");
	String davNamespace = props.getProperty("davns");

	// the hashtable we got back from the dsi has the following structure:
	//
	//	key is a string value which is the resourceURL of the resource
	//	the value is a hashtable. Keys for this hashtable are properties
	//	names (NSProperty objects) and values are the DSIProperty objects
	//	corresponding to those keys
	// 

	NSProperty queryPropName = qp.getNSProperty();
	log.fine("Querying on property "+queryPropName.toString());
	if (!propertyRequired) {
	    log.fine("Property existence is not required to match");
	}
	String queryValue[] = qp.getValue();

	if (queryPropName.equals(allprop)) {
	    // if we're told to query allprop we need to check
	    // all non-dav properties (plus dav displayname and
	    // owner) from all resources for matches against
	    // the query value.

	    // iterate over the list of resources we have actual
	    // metadata for
	    Enumeration resources = resourceMetadata.keys();
	    while (resources.hasMoreElements()) {
		String resourceURL = (String)(resources.nextElement());
		log.fine("Resource URL being compared: "+resourceURL);
		// for each resource, grab all of the properties
		// and compare them to our query value.
		Hashtable resourceProps = (Hashtable)(resourceMetadata.get(resourceURL));
		log.fine("Number of properties for resource: "+resourceProps.size());
		boolean aMatch = false;
		Iterator resourcePropsIter = resourceProps.keySet().iterator();
		// as soon as we hit any sort of match we stop looking.
		while (resourcePropsIter.hasNext() && !aMatch) {
		    NSProperty propName = (NSProperty)(resourcePropsIter.next());
		    // if the property belongs to dav, but isn't
		    // displayname or owner skip this property
		    if (!propName.getNamespaceURI().equals(davNamespace) ||
			propName.getLocalName().equals("displayname") ||
			propName.getLocalName().equals("owner")) {
			log.fine("Comparing against property "+propName.toString());
			// we've got a non-dav displayname or owner
			// property so we'll compare against it
			DSIProperty prop = (DSIProperty)(resourceProps.get(propName));
			// we're comparing against the inner xml value of the
			// property, not the actual value attribute.
			String propValue = prop.getPropertyAsXMLString(true).toLowerCase();
			for (int j=0 ; j<queryValue.length && !aMatch ; j++) {
			    log.finer("Query compare "+j+":!"+propValue+"!,!"+queryValue[j].toLowerCase()+"!");
			    if (propValue.indexOf(queryValue[j].toLowerCase()) >= 0) {
				aMatch = true;
				log.fine("Yes we did match!!!!");
			    }
			}
		    }
		}
		// if we got through all of the properties
		// on the current resource without having
		// found a match remove the results for this
		// resource from our list of results
		if (!aMatch) {
		    resourceMetadata.remove(resourceURL);
		}
	    }
	} else {
	    // create a list of all properties which will provide
	    // us a match against this query property.  For property
	    // names hasspecies this list may be rich:
	    // (hasspecies, speciescas, speciesname, speciesformula)
	    Vector queryProperties = getRelatedProperties(queryPropName);
	    Enumeration resources = resourceMetadata.keys();
	    while (resources.hasMoreElements()) {
		// before going through the test we don't think
		// it is a match
		boolean aMatch = false;
		// records whether any of the query properties
		// exists on the resource
		boolean comparedValue = false;
		String resourceURL = (String)(resources.nextElement());
		log.fine("Resource URL being compared: "+resourceURL);
		// for each resource, grab all of the properties
		// and compare them to our query value.
		Hashtable resourceProps = (Hashtable)(resourceMetadata.get(resourceURL));
		log.fine("Number of properties for resource: "+resourceProps.size());
		// once we've found a match on any of the related
		// properties we can stop with this resource
		Iterator queryPropertiesIterator = queryProperties.iterator();
		while (queryPropertiesIterator.hasNext()  && !aMatch) {
		    DSIProperty prop = (DSIProperty)(resourceProps.get(queryPropertiesIterator.next()));
		    if (prop != null) {
			comparedValue = true;
			// as above we're comparing against the inner
			// xml value of the property, not the actual
			// value attribute.
			String propValue = prop.getPropertyAsXMLString(true).toLowerCase();
			for (int j=0 ; j<queryValue.length && !aMatch ; j++) {
			    log.finer("Query compare "+j+":!"+propValue+"!,!"+queryValue[j].toLowerCase()+"!");
			    if (propValue.indexOf(queryValue[j].toLowerCase()) >= 0) {
				aMatch = true;
				log.fine("Yes we did match!!!!");
			    }
			}
		    }
		}
		// remove the current resource from the search results
		// if we compared values but none matched, or if the
		// property is required and none of the query
		// properties existed on the resource.
		if ((!aMatch && comparedValue) || 
		    (propertyRequired && !comparedValue)) {
		    resourceMetadata.remove(resourceURL);
		}
	    }
	}
	// return the current truncated set of resources
	return resourceMetadata;
    }


    /**
     * Returns propName first, then any names it expands to: 4 names for hasspecies, 2 for creator
     * (plus davowner), otherwise just 1. The names are looked up from CMCSProperties on every
     * call.
     */
    private Vector getRelatedProperties(NSProperty propName) {
	// create a vector which will hold the NSProperty
	// objects related to the property name pass in
	Vector retval = new Vector();
	// first add the property name passed in to the
	// list.  If there aren't other properties related
	// to this one in any special way we don't have to
	// do anything else.
	retval.add(propName);
	// get cmcs properties set from the cmcs properties file
	CMCSProperties props = CMCSProperties.getCMCSProperties();
	// get property used for checking the species property
	NSProperty speciesProp = props.getPropertyAsNSProperty("hasspecies");
	// get property used to check the creator property
	NSProperty creatorProp = props.getPropertyAsNSProperty("creator");
	// if we've been asked for the species property then
	// we also want to match:
	//	speciescas info
	//	speciesname info
	//	speciesformula info
	if (propName.equals(speciesProp)) {
	    speciesProp = props.getPropertyAsNSProperty("speciescas");
	    retval.add(speciesProp);
	    speciesProp = props.getPropertyAsNSProperty("speciesname");
	    retval.add(speciesProp);
	    speciesProp = props.getPropertyAsNSProperty("speciesformula");
	    retval.add(speciesProp);
	}
	// we also want to check davowner in the case for
	// creator queries
	else if (propName.equals(creatorProp)) {
	    creatorProp = props.getPropertyAsNSProperty("davowner");
	    retval.add(creatorProp);
	}
	return retval;
    }

}
