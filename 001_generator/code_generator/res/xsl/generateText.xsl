<?xml version="1.0" encoding="UTF-8"?>
<!-- A plain-text listing of the intermediate form, for review. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text"/>

    <xsl:template match="/intermediate">
        <xsl:value-of select="concat('protocol ', @name, ' (', @package, ')&#10;')"/>
        <xsl:for-each select="type">
            <xsl:value-of select="concat('&#10;type ', @name, if (@base) then concat(' : ', @base) else '', '&#10;')"/>
            <xsl:for-each select="field">
                <xsl:value-of select="concat('    ', @type, if (@isArray = 'yes') then '[]' else '', ' ', @name, '&#10;')"/>
            </xsl:for-each>
        </xsl:for-each>
        <xsl:for-each select="handler">
            <xsl:value-of select="concat('&#10;handler ', @name, ': ', request/@type, ' -&gt; ', response/@type, '&#10;')"/>
        </xsl:for-each>
    </xsl:template>
</xsl:stylesheet>
