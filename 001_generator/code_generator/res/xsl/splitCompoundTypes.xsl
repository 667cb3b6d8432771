<?xml version="1.0" encoding="UTF-8"?>
<!-- Moves each type written inside a field beside the top-level type that holds it, at any depth;
     the field then names it in @type. Everything else is copied. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes"/>
    <xsl:strip-space elements="*"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/*/type">
        <xsl:next-match/>
        <xsl:apply-templates select=".//field/type"/>
    </xsl:template>

    <xsl:template match="field[type]">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:attribute name="type" select="type/@name"/>
            <xsl:apply-templates select="node() except type"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
