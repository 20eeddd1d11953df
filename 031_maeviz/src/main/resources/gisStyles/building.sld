<?xml version="1.0" encoding="UTF-8"?>
<!-- Buildings: a small brown circle at each building's point. -->
<UserStyle xmlns="http://www.opengis.net/sld" xmlns:ogc="http://www.opengis.net/ogc">
  <Name>building</Name>
  <Title>building</Title>
  <FeatureTypeStyle>
    <Rule>
      <Title>Building</Title>
      <PointSymbolizer>
        <Graphic>
          <Mark>
            <WellKnownName>circle</WellKnownName>
            <Fill><CssParameter name="fill">#A0522D</CssParameter></Fill>
            <Stroke><CssParameter name="stroke">#000000</CssParameter></Stroke>
          </Mark>
          <Size>6</Size>
        </Graphic>
      </PointSymbolizer>
    </Rule>
  </FeatureTypeStyle>
</UserStyle>
