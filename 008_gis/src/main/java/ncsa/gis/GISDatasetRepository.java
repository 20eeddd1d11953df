package ncsa.gis;

/**
 * A GISDatasetRepository object can ingest files and convert them into one of the supported
 * formats (such as shapefiles). It can provide the supported formats needed which it has ingested,
 * and it also should be able to check whether it has the files or not. It extends DatasetIngestor
 * because it also should be able to pull in the needed data from somewhere and in some case,
 * convert between formats of the incoming data.
 */
public interface GISDatasetRepository extends DatasetIngestor, Repository
{
}
