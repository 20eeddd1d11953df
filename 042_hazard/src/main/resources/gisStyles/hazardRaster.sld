<?xml version="1.0" encoding="UTF-8"?>
<!-- Ground motions in g along the raster's own colour ramp, lowest blue to highest red. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>hazardRaster</Name>
  <Title>hazardRaster</Title>
  <FeatureTypeStyle>
    <Rule>
      <RasterSymbolizer>
        <Opacity><ogc:Literal>1.0</ogc:Literal></Opacity>
        <ColorMap type="ramp">
          <ColorMapEntry color="#0000FF" quantity="0.1"/>
          <ColorMapEntry color="#00FFFF" quantity="0.2"/>
          <ColorMapEntry color="#FFFFFF" quantity="0.4"/>
          <ColorMapEntry color="#FFFF00" quantity="0.8"/>
          <ColorMapEntry color="#FF0000" quantity="1.6"/>
        </ColorMap>
      </RasterSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
