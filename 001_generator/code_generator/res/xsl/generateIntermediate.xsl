<?xml version="1.0" encoding="UTF-8"?>
<!-- Renames the root to intermediate and gives each type a subType for every type based on it. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes"/>
    <xsl:strip-space elements="*"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/*">
        <intermediate>
            <xsl:copy-of select="@name|@package"/>
            <xsl:apply-templates select="node()"/>
        </intermediate>
    </xsl:template>

    <xsl:template match="/*/type">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
            <xsl:for-each select="../type[@base = current()/@name]">
                <subType type="{@name}"/>
            </xsl:for-each>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
