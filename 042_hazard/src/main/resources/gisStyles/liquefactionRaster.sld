<?xml version="1.0" encoding="UTF-8"?>
<!-- Probabilities of liquefaction (0 to 1) along the raster's own colour ramp, lowest blue to highest red. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>liquefactionRaster</Name>
  <Title>liquefactionRaster</Title>
  <FeatureTypeStyle>
    <Rule>
      <RasterSymbolizer>
        <Opacity><ogc:Literal>1.0</ogc:Literal></Opacity>
        <ColorMap type="ramp">
          <ColorMapEntry color="#0000FF" quantity="0.2"/>
          <ColorMapEntry color="#00FFFF" quantity="0.4"/>
          <ColorMapEntry color="#FFFFFF" quantity="0.6"/>
          <ColorMapEntry color="#FFFF00" quantity="0.8"/>
          <ColorMapEntry color="#FF0000" quantity="1.0"/>
        </ColorMap>
      </RasterSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
