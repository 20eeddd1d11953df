<?xml version="1.0" encoding="UTF-8"?>
<!-- The raster's values along its own colour ramp, lowest blue to highest red. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>demSlopeRaster</Name>
  <Title>demSlopeRaster</Title>
  <FeatureTypeStyle>
    <Rule>
      <RasterSymbolizer>
        <Opacity><ogc:Literal>1.0</ogc:Literal></Opacity>
      </RasterSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
