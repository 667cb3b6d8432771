<?xml version="1.0" encoding="UTF-8"?>
<!-- Writes into each place of use what its declaration says: a field of no library type is a
     built-in (isSimple="yes"), and a request or response gets the package of its type. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="xml" indent="yes"/>
    <xsl:strip-space elements="*"/>
    <xsl:key name="type" match="/*/type" use="@name"/>

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="field[not(key('type', @type))]">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:attribute name="isSimple" select="'yes'"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="request|response">
        <xsl:copy>
            <xsl:apply-templates select="@*"/>
            <xsl:copy-of select="key('type', @type)/@package"/>
            <xsl:apply-templates select="node()"/>
        </xsl:copy>
    </xsl:template>
</xsl:stylesheet>
