<?xml version="1.0" encoding="UTF-8"?>
<!-- Elevations in metres along a colour ramp, lowest blue to highest red. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>demRaster</Name>
  <Title>demRaster</Title>
  <FeatureTypeStyle>
    <Rule>
      <RasterSymbolizer>
        <Opacity><ogc:Literal>1.0</ogc:Literal></Opacity>
        <ColorMap type="ramp">
          <ColorMapEntry color="#0000FF" quantity="100"/>
          <ColorMapEntry color="#00FF00" quantity="300"/>
          <ColorMapEntry color="#FFFF00" quantity="1000"/>
          <ColorMapEntry color="#FF0000" quantity="3000"/>
        </ColorMap>
      </RasterSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
