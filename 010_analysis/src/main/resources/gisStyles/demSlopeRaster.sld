<?xml version="1.0" encoding="UTF-8"?>
<!-- Slopes in degrees along the raster's own colour ramp, lowest blue to highest red. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>demSlopeRaster</Name>
  <Title>demSlopeRaster</Title>
  <FeatureTypeStyle>
    <Rule>
      <RasterSymbolizer>
        <Opacity><ogc:Literal>1.0</ogc:Literal></Opacity>
        <ColorMap type="ramp">
          <ColorMapEntry color="#0000FF" quantity="5"/>
          <ColorMapEntry color="#00FFFF" quantity="10"/>
          <ColorMapEntry color="#FFFFFF" quantity="20"/>
          <ColorMapEntry color="#FFFF00" quantity="30"/>
          <ColorMapEntry color="#FF0000" quantity="45"/>
        </ColorMap>
      </RasterSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
